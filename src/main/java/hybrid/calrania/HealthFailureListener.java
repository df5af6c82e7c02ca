/*
 * Shared stateless failure handler for health tasks that prints the stack trace and logs the
 * message under tag HuaweiUtils.
 */
package hybrid.calrania;

import android.util.Log;

import com.huawei.hmf.tasks.OnFailureListener;

public final class HealthFailureListener implements OnFailureListener {
   public static final HealthFailureListener INSTANCE = new HealthFailureListener();

   @Override
   public void onFailure(Exception e) {
      e.printStackTrace();
      Log.e("HuaweiUtils", "onFailure: " + e.getMessage());
   }
}
