/*
 * Maps a free-form diagnostic reason string to a coarse failure class.
 * ConnectionDiagnostics.getCategory uses it, and any reason it does not recognise counts as
 * informational.
 */
package com.ss.bluetooth.sscore.connection;

public enum ConnectionDiagnosticCategory {
    TRANSPORT_FAILURE,
    AUTH_FAILURE,
    COMMAND_FAILURE,
    ENVIRONMENT_FAILURE,
    STALE_SESSION,
    INFORMATIONAL;

    /**
     * Matching is exact and case-sensitive. Null or empty gives INFORMATIONAL, and any unlisted
     * reason beginning with "cmd_" is a command failure. For example, "cmd_timeout" gives
     * COMMAND_FAILURE, while "Timeout" gives INFORMATIONAL.
     */
    public static ConnectionDiagnosticCategory fromReason(String reason) {
        if (reason == null || reason.isEmpty()) {
            return INFORMATIONAL;
        }
        switch (reason) {
            case "timeout":
            case "recovery_timeout":
            case "gatt_error":
            case "passive_disconnect":
                return TRANSPORT_FAILURE;
            case "bluetooth_off":
            case "permission_temporarily_unavailable":
            case "permission_permanently_denied":
            case "unsupported_device":
                return ENVIRONMENT_FAILURE;
            case "stale_attempt":
                return STALE_SESSION;
            case "auth_timeout":
            case "auth_rejected":
                return AUTH_FAILURE;
            default:
                return reason.startsWith("cmd_")
                        ? COMMAND_FAILURE
                        : INFORMATIONAL;
        }
    }
}
