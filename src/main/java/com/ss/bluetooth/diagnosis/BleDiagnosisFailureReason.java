/*
 * Lists the outcomes a diagnosis can record, from NONE through environment, scan and connect
 * failures to UNKNOWN, the summary's default.
 */
package com.ss.bluetooth.diagnosis;

public enum BleDiagnosisFailureReason {
    NONE,
    ENV_PERMISSION_DENIED,
    ENV_BLE_OFF,
    ENV_LOCATION_OFF,
    SCAN_NO_DEVICE,
    SCAN_TARGET_NOT_FOUND,
    CONNECT_REJECTED,
    CONNECT_TIMEOUT_OR_PASSIVE_DISCONNECT,
    RECONNECT_EXHAUSTED,
    UNKNOWN
}
