/*
 * Masks credential-like values in outgoing command payloads before they are logged. sanitize first
 * tries to parse the payload as a JSON object and replaces the value of every top-level key whose
 * lowercased name is in SENSITIVE_KEYS with a fixed marker. When the payload is not a JSON object,
 * it falls back to the command name and hides the whole payload if the command contains a
 * sensitive fragment.
 */
package com.ss.bluetooth.sscore.log;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 发送指令日志中认证请求参数脱敏。
 */
public final class AuthParamRedactor {

    private static final String REDACTED = "[REDACTED]";
    /**
     * Keys are lowercased before lookup, so "Token" and "TOKEN" are masked as well. Only top-level
     * keys are checked; values inside nested objects are left as they are.
     */
    private static final Set<String> SENSITIVE_KEYS = new HashSet<>(Arrays.asList(
            "random", "rand", "key", "keys", "token", "secret", "sign", "signature",
            "auth", "password", "passwd", "nonce", "session"
    ));
    /**
     * Matched case-sensitively as substrings of cmd, so "GET_RANDOM" matches but "get_random" does
     * not.
     */
    private static final Set<String> SENSITIVE_CMD_FRAGMENTS = new HashSet<>(Arrays.asList(
            "RANDOM", "CHECK_RESULT", "AUTH", "TOKEN", "KEY", "SECRET", "SIGN"
    ));

    private AuthParamRedactor() {
    }

    public static String sanitize(String cmd, String payload) {
        if (payload == null || payload.isEmpty()) {
            return payload;
        }
        try {
            JSONObject json = new JSONObject(payload);
            boolean changed = false;
            java.util.Iterator<String> keys = json.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                if (isSensitiveKey(key)) {
                    // The value is replaced rather than the key removed, so the log still shows
                    // which fields were sent.
                    json.put(key, REDACTED);
                    changed = true;
                }
            }
            // When nothing matched, the original string is returned unchanged, which keeps its
            // formatting and key order; re-serialization happens only after a change.
            return changed ? json.toString() : payload;
        } catch (JSONException ignore) {
            // Plain text and JSON arrays fail to parse as an object and land here. Example: cmd
            // "AUTH_CHECK" with a 12-character payload returns "[REDACTED](len=12)".
            if (isSensitiveCommand(cmd)) {
                return REDACTED + "(len=" + payload.length() + ")";
            }
            return payload;
        }
    }

    private static boolean isSensitiveKey(String key) {
        return key != null && SENSITIVE_KEYS.contains(key.toLowerCase(java.util.Locale.US));
    }

    private static boolean isSensitiveCommand(String cmd) {
        if (cmd == null) {
            return false;
        }
        for (String fragment : SENSITIVE_CMD_FRAGMENTS) {
            if (cmd.contains(fragment)) {
                return true;
            }
        }
        return false;
    }
}
