/*
 * Click handler that delegates to CameraActivity.selectFoodTab. It passes the title, photo and
 * tips text views, the left guideline and the selectable layout captured at construction, plus the
 * clicked view. It keeps no state beyond these references.
 */
package hybrid.camera;

import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;

import com.renletor.renletor.camera.CameraActivity;

public final class CameraControlClickListener implements View.OnClickListener {
   public final CameraActivity activity;
   public final TextView title;
   public final TextView showPhoto;
   public final Guideline left;
   public final ConstraintLayout selectable;
   public final TextView tips;

   public CameraControlClickListener(final CameraActivity activity, final TextView title, final TextView showPhoto, final Guideline left, final ConstraintLayout selectable, final TextView tips) {
      this.activity = activity;
      this.title = title;
      this.showPhoto = showPhoto;
      this.left = left;
      this.selectable = selectable;
      this.tips = tips;
   }

   @Override
   public void onClick(View view) {
      this.activity.selectFoodTab(this.title, this.showPhoto, this.left, this.selectable, this.tips, view);
   }
}
