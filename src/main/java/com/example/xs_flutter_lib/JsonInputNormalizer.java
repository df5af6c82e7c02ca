/*
 * Accepts bridge input as a JSONObject, a Map or text and returns a JSONObject, unwrapping text
 * that holds JSON encoded as a string literal.
 */
package com.example.xs_flutter_lib;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public final class JsonInputNormalizer {

    /**
     * Caps how many layers of string-wrapped JSON are peeled; for example, a quoted string whose
     * content is itself an object takes two passes.
     */
    private static final int MAX_UNWRAP_DEPTH = 8;

    private JsonInputNormalizer() {
    }

    public static JSONObject toJsonObject(Object rawInput) throws JSONException {
        if (rawInput == null) {
            throw new JSONException("raw input is null");
        }
        if (rawInput instanceof JSONObject) {
            return (JSONObject) rawInput;
        }
        if (rawInput instanceof Map) {
            return new JSONObject((Map<?, ?>) rawInput);
        }
        String value = rawInput.toString().trim();
        if (value.isEmpty()) {
            throw new JSONException("raw input is blank");
        }

        Object current = value;
        for (int i = 0; i < MAX_UNWRAP_DEPTH; i++) {
            if (current instanceof JSONObject) {
                return (JSONObject) current;
            }
            if (!(current instanceof String)) {
                break;
            }

            String currentValue = ((String) current).trim();
            if (currentValue.isEmpty()) {
                throw new JSONException("raw input is blank");
            }

            // A result that is neither an object nor a string, such as an array or number, is
            // rejected at once; a string result loops for another parse.
            current = new JSONTokener(currentValue).nextValue();
            if (current instanceof JSONObject) {
                return (JSONObject) current;
            }
            if (!(current instanceof String)) {
                throw new JSONException("top-level JSON value is not an object");
            }
        }

        // Reached when eight parses still yield only strings, as with text that parses to itself
        // each time.
        throw new JSONException("failed to normalize json input");
    }
}
