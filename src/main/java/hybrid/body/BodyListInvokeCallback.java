/*
 * Serializes the List delivered by the Bluetooth SDK callback to JSON using the Gson held by
 * BodyUtils, and invokes the stored JS callback with that string.
 */
package hybrid.body;

import com.renletor.renletor.operation.BodyUtils;
import com.renletor.renletor.unimodule.MyUniJSCallback;
import com.ss.bluetooth.callback.ICallback;

import java.util.List;

public final class BodyListInvokeCallback implements ICallback {
   public final BodyUtils utils;
   public final MyUniJSCallback callback;

   @Override
   public void onCall(Object o) {
      List list = (List) o;
      this.callback.invoke(this.utils.gson.toJson(list));
   }

   public BodyListInvokeCallback(final BodyUtils utils, final MyUniJSCallback callback) {
      this.utils = utils;
      this.callback = callback;
   }
}
