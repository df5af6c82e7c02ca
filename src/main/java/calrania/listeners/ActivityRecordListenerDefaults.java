/*
 * Static receive default for activity-record listeners that ignores its arguments and does
 * nothing.
 */
package calrania.listeners;

import com.huawei.hms.hihealth.options.OnActivityRecordListener;

import java.util.List;

public final class ActivityRecordListenerDefaults {
   public static void defaultOnReceive(OnActivityRecordListener listener, List records) {
   }
}
