/*
 * Formats each diagnostics snapshot as a "connect-diagnostic|phase|reason" line and logs it with
 * the snapshot's extras map. Reasons that end a connection are logged at warn level and all others
 * at info; a null snapshot is dropped without logging.
 */
package com.ss.bluetooth.sscore.connection;

import com.ss.bluetooth.sscore.log.BleLog;

public final class BleLogConnectionDiagnostics implements ConnectionDiagnosticsSink {
    @Override
    public void record(ConnectionDiagnostics diagnostics) {
        if (diagnostics == null) {
            return;
        }
        String message = "connect-diagnostic|"
                + diagnostics.getPhase()
                + "|"
                + diagnostics.getReason();
        // 终结原因记录 warning；普通阶段保持 info。
        if (isTerminal(diagnostics.getReason())) {
            BleLog.warn("CONNECT_DIAGNOSTIC", message, diagnostics.toExtras());
        } else {
            BleLog.info("CONNECT_DIAGNOSTIC", message, diagnostics.toExtras());
        }
    }

    /**
     * Matching is exact and case-sensitive. A "-" placeholder, "recovery_timeout", "auth_timeout"
     * and "cmd_" reasons all count as non-terminal here, even though ConnectionDiagnosticCategory
     * classes some of them as failures.
     */
    static boolean isTerminal(String reason) {
        return "timeout".equals(reason)
                || "cancelled".equals(reason)
                || "gatt_error".equals(reason)
                || "passive_disconnect".equals(reason)
                || "bluetooth_off".equals(reason)
                || "permission_temporarily_unavailable".equals(reason)
                || "permission_permanently_denied".equals(reason)
                || "unsupported_device".equals(reason);
    }
}
