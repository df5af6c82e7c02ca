// Stand-in for XPopup's BasePopupView (com.lxj.xpopup, not served here), named as the tree's
// minified copy names it: a = settings, r() = show, d() = dismiss, m() = called once after the
// layout getImplLayoutId() is inflated. Shown, the popup covers the activity's content with a dim
// layer and holds the inflated layout at its gravity, sized by getPopupWidth/Height (0 = default)
// within getMaxWidth/Height (0 = no limit).
package com.lxj.xpopup.core;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.lxj.xpopup.animator.PopupAnimator;

public abstract class BasePopupView extends FrameLayout {
    public PopupInfo a;
    private final int gravity;
    private final int defaultWidth;

    BasePopupView(Context context, int gravity, int defaultWidth) {
        super(context);
        this.gravity = gravity;
        this.defaultWidth = defaultWidth;
        setBackgroundColor(0x66000000);
    }

    public abstract int getImplLayoutId();

    public void m() {
    }

    public int getMaxWidth() {
        return 0;
    }

    public int getMaxHeight() {
        return 0;
    }

    public int getPopupWidth() {
        return 0;
    }

    public int getPopupHeight() {
        return 0;
    }

    public PopupAnimator getPopupAnimator() {
        return null;
    }

    public void r() {
        if (getParent() != null) return;
        if (getChildCount() == 0) {
            View content = LayoutInflater.from(getContext()).inflate(getImplLayoutId(), this, false);
            int w = size(getPopupWidth(), defaultWidth, getMaxWidth());
            int h = size(getPopupHeight(), LayoutParams.WRAP_CONTENT, getMaxHeight());
            addView(content, new LayoutParams(w, h, gravity));
            m();
        }
        ViewGroup root = ((Activity) getContext()).findViewById(android.R.id.content);
        root.addView(this, new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void d() {
        ViewGroup parent = (ViewGroup) getParent();
        if (parent != null) parent.removeView(this);
    }

    private static int size(int wanted, int fallback, int max) {
        int size = wanted > 0 ? wanted : fallback;
        return max > 0 && size > max ? max : size;
    }
}
