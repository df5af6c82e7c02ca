/*
 * Receives each diagnostics snapshot; implementations decide where it goes, and NONE drops it.
 */
package com.ss.bluetooth.sscore.connection;

/**
 * 连接诊断记录出口。
 */
public interface ConnectionDiagnosticsSink {
    void record(ConnectionDiagnostics diagnostics);

    /**
     * 空实现，用于不需要诊断输出的场景。
     */
    ConnectionDiagnosticsSink NONE = (ConnectionDiagnostics diagnostics) ->
            { /* discard */ };
}
