/*
 * Static helpers that route a scan callback: the Object form casts to XsDeviceInfo and
 * re-dispatches to onCall, whose typed form then forwards the device to onScan.
 */
package app.bluetooth.callback;

import com.ss.bluetooth.callback.ScanCallback;
import com.ss.bluetooth.data.XsDeviceInfo;

public final class ScanCallbackDefaults {
    /**
     * An argument that is not an XsDeviceInfo throws ClassCastException here, before onScan is
     * reached.
     */
    public static void $default$onCall(ScanCallback scanCallback, Object obj) {
        scanCallback.onCall((XsDeviceInfo) obj);
    }

    public static void $default$onCall(ScanCallback scanCallback, XsDeviceInfo xsDeviceInfo) {
        scanCallback.onScan(xsDeviceInfo);
    }
}
