/*
 * Bottom popup that only inflates popup_bottom_tip_1; its m() override is empty, so no click
 * handlers or view changes are added here.
 */
package com.renletor.renletor.camera;

import android.content.Context;

import androidx.annotation.NonNull;

import com.lxj.xpopup.core.BottomPopupView;
import com.xs.smartlink.R;

public class MyBottomPopup extends BottomPopupView {

    public MyBottomPopup(@NonNull Context context) {
        super(context);
    }

    @Override
    public int getImplLayoutId() {
        return R.layout.popup_bottom_tip_1; // 应用内部自定义的 xml 文件
    }

    @Override
    public void m() {


    }

}
