/*
 * Shared key names for structured log entries. Each value is the literal key written into a log
 * field map, so changing a value changes the key that anything reading those maps sees. Most
 * values are the camelCase form of the constant's name.
 */
package com.ss.bluetooth.sscore.log;

/**
 * 统一日志字段命名。
 */
public final class BleLogFields {

    /**
     * Keys for the trace and session ids, which link entries that belong to one request or one
     * session.
     */
    public static final String TRACE_ID = "traceId";
    public static final String SESSION_ID = "sessionId";
    public static final String EVENT = "event";
    public static final String LEVEL = "level";
    public static final String PHASE = "phase";
    public static final String XS_ID = "xsId";
    public static final String MAC = "mac";
    public static final String RSSI = "rssi";
    public static final String SCAN_MODE = "scanMode";
    public static final String ATTEMPT = "attempt";
    public static final String BACKOFF = "backoff";
    public static final String AUTO_RECONNECT = "autoReconnect";
    public static final String OP_TYPE = "opType";
    public static final String TS = "ts";
    public static final String THREAD = "thread";
    public static final String EPOCH = "epoch";
    public static final String EXPECTED_EPOCH = "expectedEpoch";
    public static final String GATT_STATE = "gattState";
    public static final String CMD = "cmd";
    public static final String NEED_RESPOND = "needRespond";
    public static final String PAYLOAD_LEN = "payloadLen";
    public static final String PAYLOAD = "payload";
    /** payload 指纹 */
    public static final String PAYLOAD_FP = "fp";
    public static final String STATE = "state";
    public static final String FROM = "from";
    public static final String TO = "to";
    public static final String STABLE = "stable";
    public static final String DETAIL = "detail";
    public static final String EFFECTIVE_PIN = "effectivePin";
    public static final String RESISTANCE = "resistance";
    /**
     * RES_50 and RES_100 map to "res50" and "res100", with the underscore dropped.
     */
    public static final String RES_50 = "res50";
    public static final String RES_100 = "res100";
    /**
     * Durations are recorded in milliseconds, as the key name states.
     */
    public static final String DURATION_MS = "durationMs";
    public static final String CODE = "code";
    public static final String REASON = "reason";
    public static final String COLLAPSED = "collapsed";
    public static final String ACK_LEN = "ackLen";
    public static final String ALG_TYPE = "algType";
    public static final String ALG_VERSION = "algVersion";
    public static final String ALLOW_CALC = "allowCalc";

    /**
     * Constants only; the private constructor prevents instances.
     */
    private BleLogFields() {
    }
}
