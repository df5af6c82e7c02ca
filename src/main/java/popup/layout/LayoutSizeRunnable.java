/*
 * Clamps a popup container and its first child to optional maximum and fixed sizes after
 * measurement, then posts a follow-up callback. A limit of 0 or less is disabled. Width and height
 * follow the same pattern: the max caps the measured size, a fixed size overrides that cap but is
 * itself limited by the max, and without a max the fixed size is applied as given.
 */
package popup.layout;

import android.view.View;
import android.view.ViewGroup;

public final class LayoutSizeRunnable implements Runnable {
   public final ViewGroup parent;
   public final int maxWidth;
   public final int fixedWidth;
   public final int maxHeight;
   public final int fixedHeight;
   public final Runnable onLaidOut;

   @Override
   public void run() {
      ViewGroup parent = this.parent;
      int maxWidth = this.maxWidth;
      int fixedWidth = this.fixedWidth;
      int maxHeight = this.maxHeight;
      int fixedHeight = this.fixedHeight;
      Runnable onLaidOut = this.onLaidOut;
      ViewGroup.LayoutParams popupContentLayoutParams = parent.getLayoutParams();
      View child = parent.getChildAt(0);
      // With no child, no layout params change and onLaidOut is never posted.
      if (child != null) {
         ViewGroup.LayoutParams childLayoutParams = child.getLayoutParams();
         int realWidth = parent.getMeasuredWidth();
         if (maxWidth > 0) {
            if (realWidth > maxWidth) {
               popupContentLayoutParams.width = Math.min(realWidth, maxWidth);
            }

            // A child with width -1 (MATCH_PARENT) gets the capped width minus its side margins,
            // e.g. measured 1080, max 900 and margins 20+20 give 860.
            if (childLayoutParams.width == -1) {
               childLayoutParams.width = Math.min(realWidth, maxWidth);
               if (childLayoutParams instanceof ViewGroup.MarginLayoutParams) {
                  childLayoutParams.width -= ((ViewGroup.MarginLayoutParams) childLayoutParams).leftMargin + ((ViewGroup.MarginLayoutParams) childLayoutParams).rightMargin;
               }
            }

            // This runs after the cap, so the fixed width wins: fixed 1000 with max 900 sets both
            // widths to 900.
            if (fixedWidth > 0) {
               popupContentLayoutParams.width = Math.min(fixedWidth, maxWidth);
               childLayoutParams.width = Math.min(fixedWidth, maxWidth);
            }
         } else if (fixedWidth > 0) {
            popupContentLayoutParams.width = fixedWidth;
            childLayoutParams.width = fixedWidth;
         }

         if (maxHeight > 0) {
            // Height has no MATCH_PARENT step for the child; without a fixed height only the
            // container is capped.
            int realHeight = parent.getMeasuredHeight();
            if (realHeight > maxHeight) {
               popupContentLayoutParams.height = Math.min(realHeight, maxHeight);
            }

            if (fixedHeight > 0) {
               popupContentLayoutParams.height = Math.min(fixedHeight, maxHeight);
               childLayoutParams.height = Math.min(fixedHeight, maxHeight);
            }
         } else if (fixedHeight > 0) {
            popupContentLayoutParams.height = fixedHeight;
            childLayoutParams.height = fixedHeight;
         }

         child.setLayoutParams(childLayoutParams);
         parent.setLayoutParams(popupContentLayoutParams);
         // Wrapping the callback in SafeRunnable tolerates a null onLaidOut, and posting runs it
         // on a later message-loop turn, not inside this one.
         parent.post(new SafeRunnable(onLaidOut));
      }
   }

   public LayoutSizeRunnable(final ViewGroup parent, final int maxWidth, final int fixedWidth, final int maxHeight, final int fixedHeight, final Runnable onLaidOut) {
      this.parent = parent;
      this.maxWidth = maxWidth;
      this.fixedWidth = fixedWidth;
      this.maxHeight = maxHeight;
      this.fixedHeight = fixedHeight;
      this.onLaidOut = onLaidOut;
   }
}
