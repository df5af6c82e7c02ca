/*
 * Forwards each window-insets dispatch to FitSystemBarUtils.b together with a RelativePadding
 * built from the captured one, unless the utility's flag a is set. It returns the same insets
 * object it received in both cases.
 */
package dialog.insets;

import android.view.View;

import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.WindowInsetsCompat;

import com.kongzue.dialogx.util.views.FitSystemBarUtils;

public final class InsetsPaddingListener implements OnApplyWindowInsetsListener {
   public final FitSystemBarUtils utils;
   public final FitSystemBarUtils.RelativePadding padding;

   @Override
   public WindowInsetsCompat onApplyWindowInsets(View view, final WindowInsetsCompat insets) {
      FitSystemBarUtils utils = this.utils;
      FitSystemBarUtils.RelativePadding padding = this.padding;
      if (!utils.a) {
         // A new RelativePadding is constructed from the captured one on every call, so the
         // captured instance itself is never handed to b.
         utils.b(insets, new FitSystemBarUtils.RelativePadding(padding));
      }

      return insets;
   }

   public InsetsPaddingListener(final FitSystemBarUtils utils, final FitSystemBarUtils.RelativePadding padding) {
      this.utils = utils;
      this.padding = padding;
   }
}
