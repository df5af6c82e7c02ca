/*
 * Passes each SSdkCode delivered by the Bluetooth SDK callback to StringUtils.invokeWithSdkCode,
 * along with a new StringBuilder, an empty prefix and the stored JS callback.
 */
package hybrid.bluetooth;

import app.util.StringUtils;

import com.renletor.renletor.unimodule.MyUniJSCallback;
import com.ss.bluetooth.callback.ICallback;
import com.ss.bluetooth.ssenum.SSdkCode;

public final class SdkCodeCallback implements ICallback {
   public final MyUniJSCallback jsCallback;

   @Override
   public void onCall(Object o) {
      // The callback argument must be an SSdkCode; anything else throws ClassCastException.
      SSdkCode code = (SSdkCode) o;
      StringBuilder builder = new StringBuilder();
      String prefix = "";
      StringUtils.invokeWithSdkCode(code, builder, prefix, this.jsCallback);
   }

   public SdkCodeCallback(final MyUniJSCallback jsCallback) {
      this.jsCallback = jsCallback;
   }
}
