/*
 * String constants naming the log events. Each value equals its constant's name.
 * DiagnosisCollector and LogNoiseGate compare event names against these with equals, so changing a
 * value changes how those classes classify events.
 */
package com.ss.bluetooth.sscore.log;

/**
 * 蓝牙日志事件名。
 */
public final class BleLogEvents {

    public static final String SDK_INIT = "SDK_INIT";
    public static final String ENV_CHECK = "ENV_CHECK";
    /**
     * SCAN_START, SCAN_STOP, the connect, disconnect and reconnect events, and PARSE_ERROR are
     * never suppressed by LogNoiseGate.
     */
    public static final String SCAN_START = "SCAN_START";
    public static final String SCAN_STOP = "SCAN_STOP";
    /**
     * DiagnosisCollector counts distinct MAC addresses from these events and checks each one
     * against the configured target.
     */
    public static final String SCAN_RESULT = "SCAN_RESULT";

    public static final String CONNECT_REQUEST = "CONNECT_REQUEST";
    public static final String CONNECT_RESULT = "CONNECT_RESULT";

    public static final String DISCONNECT = "DISCONNECT";

    /**
     * DiagnosisCollector takes the highest attempt number from both reconnect events and looks for
     * the RETRY_EXHAUSTED code in them.
     */
    public static final String RECONNECT_START = "RECONNECT_START";
    public static final String RECONNECT_RESULT = "RECONNECT_RESULT";

    public static final String CMD_SEND = "CMD_SEND";
    public static final String CMD_ACK = "CMD_ACK";
    public static final String CMD_TIMEOUT = "CMD_TIMEOUT";

    public static final String CALLBACK_INVOKE = "CALLBACK_INVOKE";
    public static final String BLE_WRITE = "BLE_WRITE";
    public static final String GATT_SERVICE = "GATT_SERVICE";
    public static final String OPERATION_SET = "OPERATION_SET";
    public static final String STALE_BROADCAST_EVENT = "STALE_BROADCAST_EVENT";
    public static final String PIN_NORMALIZE = "PIN_NORMALIZE";
    public static final String STATE_TRANSITION = "STATE_TRANSITION";

    // 排障诊断类事件
    public static final String CONNECT_DIAGNOSTIC = "CONNECT_DIAGNOSTIC";
    public static final String PARSE_ERROR = "PARSE_ERROR";
    public static final String PARSE_DEGRADED = "PARSE_DEGRADED";
    public static final String BODYFAT_CALC_GATE = "BODYFAT_CALC_GATE";
    public static final String BODYFAT_ALG_INPUT = "BODYFAT_ALG_INPUT";
    public static final String SEND_DETAIL = "SEND_DETAIL";
    public static final String FRAME_IN = "FRAME_IN";

    /**
     * Constants only; the private constructor prevents instances.
     */
    private BleLogEvents() {
    }
}
