/*
 * Holds process-wide scan-session, diagnosis-session and trace ids in static atomic references, so
 * every thread reads the latest value rather than a per-thread copy. Each start method creates a
 * prefixed random id and overwrites its slot, and each clear method sets it to null. getSessionId
 * prefers a diagnosis id over the scan id.
 */
package com.ss.bluetooth.sscore.log;

import java.util.UUID;
import java.util.concurrent.atomic.AtomicReference;

/**
 * 上下文管理工具，用于跨执行链传递 traceId / sessionId。
 * - traceId: 单次请求（扫描或连接或命令发送）
 * - diagnosisSessionId: 诊断采集会话（独立于普通扫描/连接流程）
 */
public final class BleLogContext {

    private static final AtomicReference<String> SCAN_SESSION_ID = new AtomicReference<>();
    private static final AtomicReference<String> DIAGNOSIS_SESSION_ID = new AtomicReference<>();
    private static final AtomicReference<String> TRACE_ID = new AtomicReference<>();

    private BleLogContext() {
    }

    public static String startScanSession() {
        String id = createId("s");
        SCAN_SESSION_ID.set(id);
        return id;
    }

    public static String startDiagnosisSession() {
        String id = createId("d");
        DIAGNOSIS_SESSION_ID.set(id);
        return id;
    }

    /**
     * A diagnosis id hides the scan id until clearDiagnosisSession runs; clearSessionId alone does
     * not remove the diagnosis id.
     */
    public static String getSessionId() {
        String diagnosisId = DIAGNOSIS_SESSION_ID.get();
        if (diagnosisId != null && !diagnosisId.isEmpty()) {
            return diagnosisId;
        }
        return SCAN_SESSION_ID.get();
    }

    public static void clearSessionId() {
        SCAN_SESSION_ID.set(null);
    }

    public static void clearDiagnosisSession() {
        DIAGNOSIS_SESSION_ID.set(null);
    }

    public static String startTrace() {
        String id = createId("t");
        TRACE_ID.set(id);
        return id;
    }

    /**
     * The read and the set are separate steps, so two threads that both find the slot empty may
     * each start a trace, and the later one wins.
     */
    public static String ensureTraceId() {
        String current = TRACE_ID.get();
        if (current == null || current.isEmpty()) {
            return startTrace();
        }
        return current;
    }

    public static String getTraceId() {
        return TRACE_ID.get();
    }

    public static void clearTraceId() {
        TRACE_ID.set(null);
    }

    private static String createId(String prefix) {
        // Example: prefix "t" gives "t-" followed by the 32 hex digits of a random UUID with its
        // dashes removed.
        return prefix + "-" + UUID.randomUUID().toString().replace("-", "");
    }
}
