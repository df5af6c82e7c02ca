/*
 * Centre popup built from the custom_none_tip layout, with a cancel button and a confirm button.
 * Cancel only calls d(). Confirm first hands its view to the listener given through
 * setOnClickListener and then calls d(). That listener must be set before confirm is pressed,
 * since it is called without a null check.
 */
package com.renletor.renletor.camera;

import android.content.Context;
import android.view.View;

import androidx.annotation.NonNull;

import com.lxj.xpopup.animator.PopupAnimator;
import com.lxj.xpopup.core.CenterPopupView;
import com.xs.smartlink.R;

public class CPopupAdTip extends CenterPopupView {
    public OnClickListener confirmListener;

    public CPopupAdTip(@NonNull Context context) {
        super(context);
    }

    @Override
    public int getImplLayoutId() {
        return R.layout.custom_none_tip;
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
        View cancelButton = findViewById(R.id.btn_cancel);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                d();
            }
        });
        View btn = findViewById(R.id.btn);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener runs before d(), so in CameraActivity the result is set and
                // finish() is called before d() runs.
                confirmListener.onClick(v);
                d();
            }
        });
    }

    /**
     * Stores the listener for the confirm button only; super is not called, so it is not attached
     * to the popup view.
     */
    @Override
    public void setOnClickListener(OnClickListener conlistener) {
        confirmListener = conlistener;

    }
}
