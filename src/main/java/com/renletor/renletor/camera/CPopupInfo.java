/*
 * Centre popup from the custom_popup layout that shows a capture hint for one of two modes. The
 * mode is fixed when the popup is constructed. m() wires the close icon to d() and then picks both
 * the picture and the hint text from tipMode, so changing tipMode after m() has run does not alter
 * views that are already filled.
 */
package com.renletor.renletor.camera;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.lxj.xpopup.animator.PopupAnimator;
import com.lxj.xpopup.core.CenterPopupView;
import com.xs.smartlink.R;

public class CPopupInfo extends CenterPopupView {

    /**
     * 0 selects the dish-photo hint. CameraActivity passes its current type, so 1, or any other
     * non-zero value, selects the nutrition-label hint.
     */
    public int tipMode = 0;

    public CPopupInfo(@NonNull Context context, int tipMode) {
        super(context);
        this.tipMode = tipMode;
    }

    @Override
    public int getImplLayoutId() {
        return R.layout.custom_popup;
    }

    @Override
    public int getMaxHeight() {
        return super.getMaxHeight();
    }

    @Override
    public int getMaxWidth() {
        return super.getMaxWidth();
    }

    @Override
    public PopupAnimator getPopupAnimator() {
        return super.getPopupAnimator();
    }

    @Override
    public int getPopupHeight() {
        return 0;
    }

    @Override
    public int getPopupWidth() {
        return 0;
    }

    @Override
    public void m() {
        View closeIcon = findViewById(R.id.imgX);
        closeIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                d();
            }
        });


        ImageView img = findViewById(R.id.img);
        TextView tv = findViewById(R.id.tip);
        Bitmap bitmap;
        // Only 0 is tested: for example, tipMode 1 falls to the else branch and shows ic_food_info
        // with the nutrition-table text.
        if (tipMode == 0) {
            bitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_dig_bg);
            tv.setText("请将单个菜肴类食物放入取景框中，建议俯拍食物；\n多个菜肴请分别拍照识别");
        } else {
            bitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_food_info);
            tv.setText("请通过调整手机远近将营养成分表\n放入取景框中，以提升识别率");
        }


        img.setImageBitmap(bitmap);


    }


}
