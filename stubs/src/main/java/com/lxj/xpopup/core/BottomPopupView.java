// Stand-in for XPopup's BottomPopupView (com.lxj.xpopup, not served here): a full-width popup at
// the bottom.
package com.lxj.xpopup.core;

import android.content.Context;
import android.view.Gravity;

public abstract class BottomPopupView extends BasePopupView {
    public BottomPopupView(Context context) {
        super(context, Gravity.BOTTOM, LayoutParams.MATCH_PARENT);
    }
}
