/*
 * Turns native log text into JSON payloads and hands them to one registered callback. Each message
 * is scrubbed first. Device identifier values become a SHA-256 hex hash, so the same device can
 * still be matched across lines, and values under sensitive keys become [REDACTED]. The text is
 * then prefixed, capped in length and wrapped with a type and timestamp. While no callback is set,
 * payloads wait in a bounded queue that the next setCallback flushes in arrival order.
 */
package com.example.xs_flutter_lib;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public final class NativeLogReporter {

    public static final String TYPE_BLUETOOTH = "bluetooth";
    /**
     * Counted in code points, not chars, and applied after the prefix is added.
     */
    public static final int MAX_CONTENT_LENGTH = 3500;
    /**
     * Queue limit; with no callback set, the 81st waiting payload pushes out the oldest.
     */
    public static final int MAX_PENDING_PAYLOADS = 80;

    private static final String NATIVE_PREFIX = "\u3010\u539f\u751f\u3011";
    private static final String TRUNCATED_SUFFIX = "...(truncated)";
    private static final String REDACTED_VALUE = "[REDACTED]";
    /**
     * Group 1 is the key, separator and optional opening quote; group 2 is the value up to a
     * quote, comma, space, pipe or closing brace; group 3 is an optional closing quote. For
     * example, mac=AA:BB matches with value AA:BB.
     */
    private static final Pattern DEVICE_IDENTIFIER_PATTERN = Pattern.compile(
            "(?i)(\\\"?(?:xsId|deviceId|mac)\\\"?\\s*[:=]\\s*\\\"?)([^\\\"',\\s|}]+)(\\\"?)"
    );
    private static final Pattern SECRET_PATTERN = Pattern.compile(
            "(?i)(\\\"?(?:userId|phone|uid|token|accessKey|accessSecret|password|secret|weight|bodyFat|bodyFatRate|bmi|resistance|res50|res100|memory|rawData|payload|uInfo|userInfo|healthData|data)\\\"?\\s*[:=]\\s*\\\"?)([^\\\"',\\s|}]+)(\\\"?)"
    );

    public interface Callback {
        void onLog(String payloadJson);
    }

    private final Object lock = new Object();
    private final ArrayDeque<String> pendingPayloads = new ArrayDeque<>();
    private Callback callback;

    /**
     * Returns how many queued payloads were delivered; a null callback clears the current one but
     * keeps the queue.
     */
    public int setCallback(Callback newCallback) {
        if (newCallback == null) {
            clearCallback();
            return 0;
        }

        List<String> flushedPayloads;
        synchronized (lock) {
            callback = newCallback;
            flushedPayloads = new ArrayList<>(pendingPayloads);
            pendingPayloads.clear();
        }

        // Delivery happens outside the lock, so a slow callback does not block emit on other
        // threads.
        for (String payload : flushedPayloads) {
            dispatch(newCallback, payload);
        }
        return flushedPayloads.size();
    }

    public void clearCallback() {
        synchronized (lock) {
            callback = null;
        }
    }

    public void reset() {
        synchronized (lock) {
            callback = null;
            pendingPayloads.clear();
        }
    }

    public void emit(String content) {
        String payload = buildPayload(content);
        if (payload == null) {
            return;
        }

        Callback activeCallback;
        synchronized (lock) {
            activeCallback = callback;
            if (activeCallback == null) {
                pendingPayloads.addLast(payload);
                while (pendingPayloads.size() > MAX_PENDING_PAYLOADS) {
                    pendingPayloads.removeFirst();
                }
                return;
            }
        }
        dispatch(activeCallback, payload);
    }

    String buildPayload(String content) {
        // Scrubbing runs before the prefix is added, so the patterns never see the prefix; content
        // that already starts with it does not get it twice.
        String safeContent = sanitizeContent(content == null ? "" : content);
        if (!safeContent.startsWith(NATIVE_PREFIX)) {
            safeContent = NATIVE_PREFIX + safeContent;
        }
        safeContent = truncate(safeContent);

        try {
            JSONObject payload = new JSONObject();
            payload.put("type", TYPE_BLUETOOTH);
            payload.put("ts", System.currentTimeMillis());
            payload.put("content", safeContent);
            return payload.toString();
        } catch (JSONException | RuntimeException ignore) {
            return null;
        }
    }

    int pendingPayloadCount() {
        synchronized (lock) {
            return pendingPayloads.size();
        }
    }

    private void dispatch(Callback activeCallback, String payload) {
        try {
            activeCallback.onLog(payload);
        } catch (RuntimeException ignore) {
            // Failures in the log callback must not propagate to the caller.
        }
    }

    private String truncate(String value) {
        // For example, 3600 code points keep the first 3500 plus the suffix, so output can run
        // past the limit by the suffix length; counting code points keeps surrogate pairs whole.
        if (value.codePointCount(0, value.length()) <= MAX_CONTENT_LENGTH) {
            return value;
        }
        int endIndex = value.offsetByCodePoints(0, MAX_CONTENT_LENGTH);
        return value.substring(0, endIndex) + TRUNCATED_SUFFIX;
    }

    private String sanitizeContent(String content) {
        return replaceSecrets(replaceDeviceIdentifiers(content));
    }

    private String replaceDeviceIdentifiers(String content) {
        Matcher matcher = DEVICE_IDENTIFIER_PATTERN.matcher(content);
        StringBuffer buffer = new StringBuffer();
        while (matcher.find()) {
            String stableHash = hashForCorrelation(matcher.group(2));
            String replacement = matcher.group(1) + stableHash + matcher.group(3);
            // quoteReplacement stops a $ or backslash in the logged text from being read as a
            // group reference.
            matcher.appendReplacement(buffer, Matcher.quoteReplacement(replacement));
        }
        matcher.appendTail(buffer);
        return buffer.toString();
    }

    private String replaceSecrets(String content) {
        Matcher matcher = SECRET_PATTERN.matcher(content);
        StringBuffer buffer = new StringBuffer();
        while (matcher.find()) {
            // For example, "token":"abc" becomes "token":"[REDACTED]".
            String replacement = matcher.group(1) + REDACTED_VALUE + matcher.group(3);
            matcher.appendReplacement(buffer, Matcher.quoteReplacement(replacement));
        }
        matcher.appendTail(buffer);
        return buffer.toString();
    }

    private String hashForCorrelation(String value) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256")
                    .digest(value.getBytes(StandardCharsets.UTF_8));
            StringBuilder builder = new StringBuilder(digest.length * 2);
            for (byte item : digest) {
                // Masking with 0xff turns the signed byte into a value from 0 to 255, giving
                // exactly two hex digits per byte and 64 in all.
                builder.append(String.format("%02x", item & 0xff));
            }
            return builder.toString();
        } catch (NoSuchAlgorithmException e) {
            return REDACTED_VALUE;
        }
    }
}
