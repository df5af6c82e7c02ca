/*
 * Writes one structured log entry for each event that passes the gate. LogNoiseGate decides
 * whether to drop the event. An entry that passes becomes a field map recorded by
 * DiagnosisCollector and also a pipe-joined line sent to EventCenter. Session and trace ids are
 * read from BleLogContext at the time of the call.
 */
package com.ss.bluetooth.sscore.log;

import com.ss.bluetooth.sscore.EventCenter;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 结构化蓝牙日志：字段按 BleLogFields 命名，经 LogNoiseGate 抑噪后交给 DiagnosisCollector 和 EventCenter。
 */
public final class BleLog {

    private BleLog() {
    }

    public static void info(String event, String msg, Map<String, ?> extras) {
        log("info", event, msg, extras);
    }

    public static void warn(String event, String msg, Map<String, ?> extras) {
        log("warn", event, msg, extras);
    }

    private static void log(String level, String event, String msg, Map<String, ?> extras) {
        int collapsed = LogNoiseGate.admit(event, event + "|" + msg);
        if (collapsed == LogNoiseGate.SUPPRESSED) {
            return;
        }
        Map<String, Object> fields = new LinkedHashMap<>();
        if (extras != null) {
            fields.putAll(extras);
        }
        // The standard fields are put after the extras, so an extra that uses the same key as a
        // standard field is overwritten.
        fields.put(BleLogFields.EVENT, event);
        fields.put(BleLogFields.LEVEL, level);
        fields.put(BleLogFields.TS, System.currentTimeMillis());
        fields.put(BleLogFields.DETAIL, msg);
        fields.put(BleLogFields.SESSION_ID, BleLogContext.getSessionId());
        fields.put(BleLogFields.TRACE_ID, BleLogContext.getTraceId());
        // Only a positive result from the gate is recorded, under COLLAPSED; a zero result adds no
        // field.
        if (collapsed > 0) {
            fields.put(BleLogFields.COLLAPSED, collapsed);
        }
        DiagnosisCollector.record(fields);
        // The extras appear in the text line only when there are some, as their map string after a
        // final pipe.
        EventCenter.log(level + "|" + event + "|" + msg + (extras == null || extras.isEmpty() ? "" : "|" + extras));
    }
}
