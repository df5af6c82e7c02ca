/*
 * Immutable record of one BLE diagnosis event, carrying its name, level, millisecond timestamp,
 * detail text, session and trace ids, device id and MAC, a code, a state, a scan mode and an
 * attempt number. fromFields builds one from a loosely typed map. Missing entries become empty
 * strings or zero, and numbers given as text are parsed. When plain identifiers are not allowed,
 * the device id and MAC are masked before storage, so the event never holds them in full.
 */
package com.ss.bluetooth.diagnosis;

import java.util.Map;

public class BleDiagnosisEvent {
    private final String event;
    private final String level;
    private final long timestampMs;
    private final String detail;
    private final String sessionId;
    private final String traceId;
    private final String xsId;
    private final String mac;
    private final String code;
    private final String state;
    private final String scanMode;
    private final int attempt;

    public BleDiagnosisEvent(
            String event,
            String level,
            long timestampMs,
            String detail,
            String sessionId,
            String traceId,
            String xsId,
            String mac,
            String code,
            String state,
            String scanMode,
            int attempt
    ) {
        this.event = event;
        this.level = level;
        this.timestampMs = timestampMs;
        this.detail = detail;
        this.sessionId = sessionId;
        this.traceId = traceId;
        this.xsId = xsId;
        this.mac = mac;
        this.code = code;
        this.state = state;
        this.scanMode = scanMode;
        this.attempt = attempt;
    }

    /**
     * Reads fixed keys, with the timestamp under "ts". A missing key gives "" for text fields and
     * 0 for ts and attempt. The map itself must not be null, and only xsId and mac pass through
     * maybeMask.
     */
    public static BleDiagnosisEvent fromFields(Map<String, ?> fields, boolean includePlainIdentifiers) {
        return new BleDiagnosisEvent(
                asString(fields.get("event")),
                asString(fields.get("level")),
                asLong(fields.get("ts")),
                asString(fields.get("detail")),
                asString(fields.get("sessionId")),
                asString(fields.get("traceId")),
                maybeMask(asString(fields.get("xsId")), includePlainIdentifiers),
                maybeMask(asString(fields.get("mac")), includePlainIdentifiers),
                asString(fields.get("code")),
                asString(fields.get("state")),
                asString(fields.get("scanMode")),
                asInt(fields.get("attempt"))
        );
    }

    public String getEvent() {
        return event;
    }

    public String getLevel() {
        return level;
    }

    public long getTimestampMs() {
        return timestampMs;
    }

    public String getDetail() {
        return detail;
    }

    public String getSessionId() {
        return sessionId;
    }

    public String getTraceId() {
        return traceId;
    }

    public String getXsId() {
        return xsId;
    }

    public String getMac() {
        return mac;
    }

    public String getCode() {
        return code;
    }

    public String getState() {
        return state;
    }

    public String getScanMode() {
        return scanMode;
    }

    public int getAttempt() {
        return attempt;
    }

    /**
     * Null becomes an empty string and anything else becomes its String.valueOf text, so the
     * Integer 7 becomes "7".
     */
    private static String asString(Object value) {
        return value == null ? "" : String.valueOf(value);
    }

    /**
     * Numbers are narrowed with longValue, so 3.9 gives 3. Text must parse as a whole: "123" gives
     * 123, while "12.5", " 12", "" and null all give 0.
     */
    private static long asLong(Object value) {
        if (value instanceof Number) {
            return ((Number) value).longValue();
        }
        try {
            return Long.parseLong(asString(value));
        } catch (NumberFormatException ignored) {
            return 0L;
        }
    }

    /**
     * Same rules as asLong but with intValue. A Long beyond int range is cut to its low 32 bits,
     * while text beyond int range fails to parse and gives 0.
     */
    private static int asInt(Object value) {
        if (value instanceof Number) {
            return ((Number) value).intValue();
        }
        try {
            return Integer.parseInt(asString(value));
        } catch (NumberFormatException ignored) {
            return 0;
        }
    }

    // Keeps only the last four identifier characters unless plain identifiers are allowed
    private static String maybeMask(String raw, boolean includePlainIdentifiers) {
        // Null always becomes empty and an empty value stays empty, even when masking is on.
        if (includePlainIdentifiers || raw == null || raw.isEmpty()) {
            return raw == null ? "" : raw;
        }
        // Colons and dashes are removed before masking, so AA:BB:CC:DD:EE:FF becomes AABBCCDDEEFF
        // and is stored as ***EEFF.
        String normalized = raw.replace(":", "").replace("-", "").trim();
        // Four characters or fewer reveal nothing; "1234" and "12:34" both become just ***.
        if (normalized.length() <= 4) {
            return "***";
        }
        return "***" + normalized.substring(normalized.length() - 4);
    }
}
