/*
 * Reads a start and end time from bridge input and returns them as a two-element array, throwing
 * JSONException for anything unusable.
 */
package com.example.xs_flutter_lib;

import org.json.JSONException;
import org.json.JSONObject;

final class AppleStepCountInputParser {

    private AppleStepCountInputParser() {
    }

    static long[] parseRange(Object rawInput) throws JSONException {
        JSONObject json = JsonInputNormalizer.toJsonObject(rawInput);
        if (!json.has("startTime") || !json.has("endTime")) {
            throw new JSONException("missing time range");
        }
        // The -1 fallback makes a non-numeric value fail below; equal times, such as 100 and 100,
        // also fail.
        long startTime = json.optLong("startTime", -1L);
        long endTime = json.optLong("endTime", -1L);
        if (startTime < 0L || endTime < 0L || startTime >= endTime) {
            throw new JSONException("invalid time range");
        }
        return new long[]{startTime, endTime};
    }
}
