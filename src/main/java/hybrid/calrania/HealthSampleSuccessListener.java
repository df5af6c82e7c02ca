/*
 * Logs the captured SampleSet at info level under tag HuaweiUtils when a health task with a Void
 * result succeeds. The task result itself is only cast.
 */
package hybrid.calrania;

import android.util.Log;

import app.util.StringUtils;

import com.huawei.hmf.tasks.OnSuccessListener;
import com.huawei.hms.hihealth.data.SampleSet;

public final class HealthSampleSuccessListener implements OnSuccessListener {
   public final SampleSet sampleSet;

   @Override
   public void onSuccess(Object o) {
      Void unused = (Void) o;
      Log.i("HuaweiUtils", StringUtils.newBuilder("onSuccess: ").append(this.sampleSet.toString()).toString());
   }

   public HealthSampleSuccessListener(final SampleSet sampleSet) {
      this.sampleSet = sampleSet;
   }
}
