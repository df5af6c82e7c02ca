/*
 * Centre popup built from the custom_ad_info layout, with a close icon, a confirm button and an
 * agreement row the user can toggle. The owner passes a listener through setOnClickListener. The
 * confirm button and the agreement row both hand their own view to that listener, so the listener
 * tells them apart by view id, while the popup swaps its own tick image. The listener must be set
 * before the popup is shown, since both handlers call it without a null check.
 */
package com.renletor.renletor.camera;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;

import com.lxj.xpopup.animator.PopupAnimator;
import com.lxj.xpopup.core.CenterPopupView;
import com.xs.smartlink.R;

public class CPopupAdInfo extends CenterPopupView {

    public OnClickListener confirmListener;
    /**
     * Starts false on every new popup and flips on each agreement-row click; here it only decides
     * which tick image is shown.
     */
    public boolean agreed;

    public CPopupAdInfo(@NonNull Context context) {
        super(context);
    }

    @Override
    public int getImplLayoutId() {
        return R.layout.custom_ad_info;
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

        View btn = findViewById(R.id.btn);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmListener.onClick(v);
                d();
            }
        });


        ImageView img = findViewById(R.id.img);
        View agree = findViewById(R.id.layoutAgree);
        agree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener runs before the flip, so the owner cannot read agreed from this
                // popup and must track the state itself, as CameraActivity does with isAgree.
                confirmListener.onClick(v);
                Bitmap bitmap;
                agreed = !agreed;
                if (agreed) {
                    bitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.agreement_tick_selected);
                } else bitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.agreement_tick_unselected);
                img.setImageBitmap(bitmap);

            }
        });


    }

    /**
     * Does not call super, so the listener is not attached to the popup view; it is only stored
     * for the button handlers set up in m().
     */
    @Override
    public void setOnClickListener(OnClickListener conlistener) {
        confirmListener = conlistener;

    }
}
