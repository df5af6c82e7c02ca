// Stand-in for XPopup's CenterPopupView (com.lxj.xpopup, not served here): a popup in the middle.
package com.lxj.xpopup.core;

import android.content.Context;
import android.view.Gravity;

public abstract class CenterPopupView extends BasePopupView {
    public CenterPopupView(Context context) {
        super(context, Gravity.CENTER, LayoutParams.WRAP_CONTENT);
    }
}
