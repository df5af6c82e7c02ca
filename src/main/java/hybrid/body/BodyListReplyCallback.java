/*
 * Converts each List result from the SDK callback into a JSON string through the shared Gson in
 * BodyUtils and invokes the stored JS callback with it. A non-List argument throws
 * ClassCastException.
 */
package hybrid.body;

import com.renletor.renletor.operation.BodyUtils;
import com.renletor.renletor.unimodule.MyUniJSCallback;
import com.ss.bluetooth.callback.ICallback;

import java.util.List;

public final class BodyListReplyCallback implements ICallback {
   public final BodyUtils utils;
   public final MyUniJSCallback callback;

   @Override
   public void onCall(Object o) {
      List list = (List) o;
      this.callback.invoke(this.utils.gson.toJson(list));
   }

   public BodyListReplyCallback(final BodyUtils utils, final MyUniJSCallback callback) {
      this.utils = utils;
      this.callback = callback;
   }
}
