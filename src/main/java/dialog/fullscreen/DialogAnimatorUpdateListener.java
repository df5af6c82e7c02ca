/*
 * Drives a full-screen dialog's vertical animation one frame at a time. Each integer animated
 * value becomes the Y position of e, and then a clip height is recomputed as the safe height minus
 * h. If that height differs from the stored g, the animator is cancelled and a new run is started
 * from the current position. Otherwise, reaching targetY clears j.
 */
package dialog.fullscreen;

import android.animation.ValueAnimator;

import com.kongzue.dialogx.dialogs.FullScreenDialog;

import java.util.Objects;

public final class DialogAnimatorUpdateListener implements ValueAnimator.AnimatorUpdateListener {
   public final FullScreenDialog.DialogImpl dialog;
   public final int targetY;

   @Override
   public void onAnimationUpdate(ValueAnimator animator) {
      FullScreenDialog.DialogImpl dialog = this.dialog;
      int targetY = this.targetY;
      Objects.requireNonNull(dialog);
      // The animator must produce Integer values; any other value type throws ClassCastException
      // here.
      int target = (Integer) animator.getAnimatedValue();
      dialog.e.setY(target);
      dialog.d();
      float targetClipHeight = dialog.c.getSafeHeight() - dialog.h;
      // A negative difference is clamped to 0 before the comparison, e.g. a safe height of 100
      // minus 150 gives 0.
      if (targetClipHeight < (float) 0) {
         targetClipHeight = 0.0F;
      }

      // restart the animation when the available height changed meanwhile
      if (targetClipHeight != dialog.g) {
         dialog.g = targetClipHeight;
         animator.cancel();
         dialog.a(target, (int) targetClipHeight, true);
      } else if (target >= targetY) {
         dialog.j = false;
      }
   }

   public DialogAnimatorUpdateListener(final FullScreenDialog.DialogImpl dialog, final int targetY) {
      this.dialog = dialog;
      this.targetY = targetY;
   }
}
