/*
 * Empty static defaults for an IParse's doParse, init and setDevice; each takes the parser as its
 * first argument and does nothing.
 */
package app.bluetooth.parse;

import com.ss.bluetooth.sscore.parse.IParse;
import com.ss.bluetooth.ssenum.cmd.ReceiveCmd;
import com.xshq.sdk.model.DeviceInfo;

public final class ParseDefaults {
    public static void $default$doParse(IParse iParse, String str, ReceiveCmd receiveCmd) {

    }

    public static void $default$init(IParse iParse) {

    }

    public static void $default$setDevice(IParse iParse, DeviceInfo deviceInfo) {

    }
}
