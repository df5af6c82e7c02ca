/*
 * Static exception-callback default for sample-point listeners that ignores the error code and
 * message.
 */
package calrania.listeners;

import com.huawei.hms.hihealth.options.OnSamplePointListener;

public final class SamplePointListenerDefaults {
   public static void defaultOnException(OnSamplePointListener listener, int errorCode, String errorMessage) {
   }
}
