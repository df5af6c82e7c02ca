/*
 * Turns a step-read result into a JSON object that maps days to step counts and dispatches it with
 * the request id through the HuaweiUtils callback. Each sample point's start time is formatted as
 * a yyyy-MM-dd day, and the value of every field named steps is stored under that day. A null
 * result is only logged and leads to no dispatch.
 */
package hybrid.calrania;

import android.util.Log;

import com.google.gson.Gson;
import com.huawei.hmf.tasks.OnSuccessListener;
import com.huawei.hms.hihealth.data.Field;
import com.huawei.hms.hihealth.data.SamplePoint;
import com.huawei.hms.hihealth.data.SampleSet;
import com.renletor.renletor.calrania.HuaweiUtils;

import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

public final class StepReadSuccessListener implements OnSuccessListener {
   public final String requestId;
   public final HuaweiUtils utils;

   @Override
   public void onSuccess(Object o) {
      HuaweiUtils utils = this.utils;
      String requestId = this.requestId;
      SampleSet sampleSet = (SampleSet) o;
      Objects.requireNonNull(utils);
      Log.e("HuaweiUtils", "readStep OnSuccess: " + sampleSet);
      // Without a sample set nothing is dispatched, so no reply is sent for this requestId.
      if (sampleSet != null) {
         SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd");
         Map resultMap = new HashMap();
         Collection samplePoints = sampleSet.getSamplePoints();
         Iterator pointIterator = samplePoints.iterator();

         // steps per start date
         while (pointIterator.hasNext()) {
            SamplePoint point = (SamplePoint) pointIterator.next();
            // SimpleDateFormat uses the device's default time zone, so day boundaries follow local
            // time.
            String start = fmt.format(new Date(point.getStartTime(TimeUnit.MILLISECONDS)));
            Log.i("HuaweiUtils", "Start: " + start);
            Iterable fields = point.getDataType().getFields();
            Iterator fieldIterator = fields.iterator();

            while (fieldIterator.hasNext()) {
               Field field = (Field) fieldIterator.next();
               if (field.getName().equals("steps")) {
                  // Because the map is a HashMap keyed by day, a later point on the same day
                  // replaces the earlier value instead of adding to it: 300 followed by 500 on one
                  // day leaves 500.
                  resultMap.put(start, point.getFieldValue(field).asIntValue());
               }
            }
         }

         Gson gson = new Gson();
         utils.callback.dispatch(gson.toJson(resultMap), requestId);
      }

   }

   public StepReadSuccessListener(final HuaweiUtils utils, final String requestId) {
      this.utils = utils;
      this.requestId = requestId;
   }
}
