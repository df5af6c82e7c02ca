/*
 * Bottom popup built from the popup_bottom_tip_food layout. Its m() looks up the ImageView with id
 * img and sets it to the bitmap that BitmapFactory.decodeFile returns for a null path. No other
 * view is touched, and nothing is passed in from outside.
 */
package com.renletor.renletor.camera;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import androidx.annotation.NonNull;

import com.lxj.xpopup.core.BottomPopupView;
import com.xs.smartlink.R;

public class MyBottomPopupFood extends BottomPopupView {
    public MyBottomPopupFood(@NonNull Context context) {
        super(context);
    }

    @Override
    public void m() {
        ImageView img = findViewById(R.id.img);
        Bitmap bitmap = BitmapFactory.decodeFile(null);

        //        不会显示
        img.setImageBitmap(bitmap);
    }

    @Override
    public int getImplLayoutId() {
        return R.layout.popup_bottom_tip_food;
    }
}
