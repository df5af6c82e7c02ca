/*
 * Builds a log-ready snapshot of one connection step. Identifiers are masked when it is built,
 * null fields get placeholder values, and the name of the building thread is captured. toExtras
 * turns it into an ordered map that BleLogConnectionDiagnostics attaches to its log line.
 * getCategory derives the failure class from the reason each time it is called.
 */
package com.ss.bluetooth.sscore.connection;

import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

/**
 * 单次连接会话脱敏诊断快照。
 */
public final class ConnectionDiagnostics {
    /**
     * Logs and extras show the lowercase constant name, so renaming a constant changes the logged
     * text.
     */
    public enum ConnectionPhase {
        INITIAL_CONNECTING,
        AUTHENTICATION_PENDING,
        RECOVERY_CONNECTING,
        CONNECTED_MAINTAINED,
        MAINTENANCE_WAITING,
        PAUSED
    }

    private final long sessionGeneration;
    private final long attemptId;
    private final String targetXsIdMasked;
    private final String targetMacMasked;
    private final ConnectionPhase phase;
    private final String gattState;
    private final String reason;
    private final int backoffIndex;
    private final long durationMs;
    /**
     * Taken from the thread that runs the constructor, which need not be the thread that later
     * logs the snapshot.
     */
    private final String threadName;

    public ConnectionDiagnostics(long sessionGeneration, long attemptId,
                                 String xsId, String mac,
                                 ConnectionPhase phase, String gattState, String reason,
                                 int backoffIndex, long durationMs) {
        this.sessionGeneration = sessionGeneration;
        this.attemptId = attemptId;
        this.targetXsIdMasked = maskIdentifier(xsId);
        this.targetMacMasked = maskIdentifier(mac);
        // Defaulting a null phase keeps getPhase from failing on phase.name().
        this.phase = phase == null ? ConnectionPhase.INITIAL_CONNECTING : phase;
        this.gattState = gattState == null || gattState.isEmpty() ? "-" : gattState;
        // Only null becomes "-". An empty reason stays empty and therefore maps to INFORMATIONAL,
        // while gattState turns both null and empty into "-".
        this.reason = reason == null ? "-" : reason;
        this.backoffIndex = backoffIndex;
        this.durationMs = durationMs;
        this.threadName = Thread.currentThread().getName();
    }

    /**
     * Keeps at most the last four characters. "AA:BB:CC:DD:EE:FF" becomes "**E:FF", any value of
     * one to four characters becomes "****", and null or empty becomes "".
     */
    public static String maskIdentifier(String value) {
        if (value == null || value.isEmpty()) {
            return "";
        }
        if (value.length() <= 4) {
            return "****";
        }
        return "**" + value.substring(value.length() - 4);
    }

    public long getSessionGeneration() {
        return sessionGeneration;
    }

    public long getAttemptId() {
        return attemptId;
    }

    public String getTargetXsIdMasked() {
        return targetXsIdMasked;
    }

    public String getTargetMacMasked() {
        return targetMacMasked;
    }

    public String getPhase() {
        return phase.name().toLowerCase(Locale.US);
    }

    public String getGattState() {
        return gattState;
    }

    public String getReason() {
        return reason;
    }

    public ConnectionDiagnosticCategory getCategory() {
        return ConnectionDiagnosticCategory.fromReason(reason);
    }

    public int getBackoffIndex() {
        return backoffIndex;
    }

    public long getDurationMs() {
        return durationMs;
    }

    public String getThreadName() {
        return threadName;
    }

    public Map<String, Object> toExtras() {
        // Insertion order is kept, so the keys always appear in this fixed order in log output.
        Map<String, Object> extras = new LinkedHashMap<>();
        extras.put("sessionId", sessionGeneration);
        extras.put("attempt", attemptId);
        extras.put("xsId", targetXsIdMasked);
        extras.put("mac", targetMacMasked);
        extras.put("phase", getPhase());
        extras.put("gattState", gattState);
        extras.put("reason", reason);
        // A negative backoffIndex or durationMs is written as "-", so -1 can mark "not
        // applicable". The map value is then a String rather than a number.
        extras.put("backoff", backoffIndex >= 0 ? backoffIndex : "-");
        extras.put("durationMs", durationMs >= 0 ? durationMs : "-");
        extras.put("thread", threadName);
        return extras;
    }
}
