/*
 * Environment events for the coordinator. Each value falls into exactly one of three groups:
 * pausing, restoring or permanent. terminalCode chooses the SDK result code reported when a
 * condition ends the connection.
 */
package com.ss.bluetooth.sscore.connection;

import com.ss.bluetooth.ssenum.SSdkCode;

/**
 * 系统环境事件，投递给协调器。
 */
public enum SystemCondition {
    BLUETOOTH_OFF,
    BLUETOOTH_ON,
    PERMISSION_TEMPORARILY_UNAVAILABLE,
    PERMISSION_GRANTED,
    PERMISSION_PERMANENTLY_DENIED,
    UNSUPPORTED_DEVICE;

    boolean isPausing() {
        return this == BLUETOOTH_OFF || this == PERMISSION_TEMPORARILY_UNAVAILABLE;
    }

    boolean isRestoring() {
        return this == BLUETOOTH_ON || this == PERMISSION_GRANTED;
    }

    boolean isPermanent() {
        return this == PERMISSION_PERMANENTLY_DENIED || this == UNSUPPORTED_DEVICE;
    }

    /**
     * Only the two permanent conditions have their own codes; every other value, including
     * BLUETOOTH_ON, falls back to CONNECT_CANCELLED.
     */
    SSdkCode terminalCode() {
        if (this == PERMISSION_PERMANENTLY_DENIED) {
            return SSdkCode.APP_BLE_PERMISSION_DENIED;
        }
        if (this == UNSUPPORTED_DEVICE) {
            return SSdkCode.UNSUPPORTED_DEVICE;
        }
        return SSdkCode.CONNECT_CANCELLED;
    }
}
