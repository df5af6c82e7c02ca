/*
 * No-op static defaults for a BodyParseHandler's setDeviceInfo, setHandler and
 * setRunnableUpdateListener. Each ignores both of its arguments, so calling them stores nothing.
 */
package app.bluetooth.parse.scale;

import android.os.Handler;

import com.ss.bluetooth.sscore.parse.scale.handler.BodyParseHandler;
import com.xshq.sdk.model.DeviceInfo;

public final class BodyParseDefaults {
    public static void $default$setDeviceInfo(BodyParseHandler bodyParseHandler, DeviceInfo deviceInfo) {
    }

    public static void $default$setHandler(BodyParseHandler bodyParseHandler, Handler handler) {

    }

    public static void $default$setRunnableUpdateListener(BodyParseHandler bodyParseHandler, BodyParseHandler.RunnableUpdateListener runnableUpdateListener) {

    }
}
