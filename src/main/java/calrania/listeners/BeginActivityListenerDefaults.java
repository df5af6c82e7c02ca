/*
 * Static do-nothing default for begin-activity listeners; both the timestamp and the real-time
 * sample set are ignored.
 */
package calrania.listeners;

import com.huawei.hms.hihealth.data.RealTimeSampleSet;
import com.huawei.hms.hihealth.options.OnBeginActivityListener;

public final class BeginActivityListenerDefaults {
   public static void defaultOnReceive(OnBeginActivityListener listener, int timeStamp, RealTimeSampleSet dataSampleSets) {
   }
}
