/*
 * Normalizes the user pin attached to scale data against the session user. Realtime readings that
 * carry the unknown pin get the session user's id, and body broadcasts always take the session
 * user's id. normalizeEffectivePin applies both steps in that order.
 */
package com.ss.bluetooth.sscore.parse.scale;

import com.ss.bluetooth.data.XsUserInfo;
import com.ss.bluetooth.ssenum.OpType;

public final class PinNormalizationHelper {

    public static final int UNKNOWN_PIN = 65535;

    private PinNormalizationHelper() {
    }

    public static int normalizeRealtimeUnknownPin(int pin, int dataStatus, XsUserInfo sessionUserInfo) {
        // Replaced only when dataStatus is 0; with no session user the result is 0.
        if (dataStatus == 0 && pin == UNKNOWN_PIN) {
            return sessionUserInfo == null ? 0 : sessionUserInfo.getUserId();
        }
        return pin;
    }

    public static int normalizeBroadcastPin(int pin, XsUserInfo sessionUserInfo, OpType opType) {
        if (!isBodyBroadcast(opType)) {
            return pin;
        }
        // The incoming pin is ignored here: no session user, or a session user id of 0 or below,
        // gives 0.
        return sessionUserInfo != null && sessionUserInfo.getUserId() > 0 ? sessionUserInfo.getUserId() : 0;
    }

    public static int normalizeEffectivePin(int pin, int dataStatus, XsUserInfo sessionUserInfo, OpType opType) {
        // Example: pin 65535, dataStatus 0, session id 7 and op_body_brocast give 7, then 7. With
        // dataStatus 1 and a non-broadcast op, the pin stays 65535.
        int normalizedRealtimePin = normalizeRealtimeUnknownPin(pin, dataStatus, sessionUserInfo);
        return normalizeBroadcastPin(normalizedRealtimePin, sessionUserInfo, opType);
    }

    private static boolean isBodyBroadcast(OpType opType) {
        return opType == OpType.op_body_brocast || opType == OpType.op_body_brocast_weight;
    }
}
