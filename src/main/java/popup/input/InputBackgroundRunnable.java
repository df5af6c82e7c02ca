/*
 * Gives the popup's EditText x a focus-dependent background once it has a measured width. Two
 * BitmapDrawables of that width are obtained from XPopupUtils.e, one with grey #888888 and one
 * with XPopup.a, and placed in a StateListDrawable.
 */
package popup.input;

import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.StateListDrawable;
import android.widget.EditText;

import com.lxj.xpopup.XPopup;
import com.lxj.xpopup.impl.InputConfirmPopupView;
import com.lxj.xpopup.util.XPopupUtils;

public final class InputBackgroundRunnable implements Runnable {
   public final InputConfirmPopupView popup;

   @Override
   public void run() {
      InputConfirmPopupView popup = this.popup;
      // While the width is still 0, as before the first layout pass, nothing is changed.
      if (popup.x.getMeasuredWidth() > 0) {
         BitmapDrawable norDrawable = XPopupUtils.e(popup.getContext(), popup.x.getMeasuredWidth(), Color.parseColor("#888888"));
         BitmapDrawable selDrawable = XPopupUtils.e(popup.getContext(), popup.x.getMeasuredWidth(), XPopup.a);
         EditText input = popup.x;
         StateListDrawable stateListDrawable = new StateListDrawable();
         // 16842908 is android.R.attr.state_focused
         stateListDrawable.addState(new int[]{16842908}, selDrawable);
         // The empty state set matches every state, so it must come after the focused entry or it
         // would shadow that entry.
         stateListDrawable.addState(new int[0], norDrawable);
         input.setBackgroundDrawable(stateListDrawable);
      }

   }

   public InputBackgroundRunnable(final InputConfirmPopupView popup) {
      this.popup = popup;
   }
}
