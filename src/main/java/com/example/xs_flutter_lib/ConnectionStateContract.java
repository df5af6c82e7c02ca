/*
 * Turns an SDK device status into the map sent over the bridge. Connected becomes state 1, and
 * disconnect and doDisconnect become 0; the map also carries the device's xsId. Any other status,
 * including null, produces no map at all.
 */
package com.example.xs_flutter_lib;

import com.ss.bluetooth.data.XsDeviceInfo;
import com.ss.bluetooth.ssenum.DeviceStatus;
import com.xshq.sdk.model.DeviceInfo;

import java.util.HashMap;
import java.util.Map;

public final class ConnectionStateContract {

    private ConnectionStateContract() {
    }

    public static Map<String, Object> buildPayload(
            DeviceInfo deviceInfo,
            XsDeviceInfo lastXsDeviceInfo,
            DeviceStatus status
    ) {
        Integer bridgeState = toBridgeConnectionState(status);
        // Null here means the status has no bridge meaning, so no map is built.
        if (bridgeState == null) {
            return null;
        }

        Map<String, Object> payload = new HashMap<>();
        payload.put("state", bridgeState);
        payload.put("xsId", resolveXsId(deviceInfo, lastXsDeviceInfo));
        return payload;
    }

    private static Integer toBridgeConnectionState(DeviceStatus status) {
        if (status == null) {
            return null;
        }

        switch (status) {
            case connected:
                return 1;
            case disconnect:
            case doDisconnect:
                return 0;
            default:
                return null;
        }
    }

    private static String resolveXsId(DeviceInfo deviceInfo, XsDeviceInfo lastXsDeviceInfo) {
        // The current device's id wins, then the last known one; the empty-string fallback keeps
        // xsId a non-null String.
        if (deviceInfo != null && deviceInfo.getXsId() != null) {
            return deviceInfo.getXsId();
        }
        if (lastXsDeviceInfo != null && lastXsDeviceInfo.getXsId() != null) {
            return lastXsDeviceInfo.getXsId();
        }
        return "";
    }
}
