/*
 * Describes the baby-scale operation contract: a fixed, ordered set of accepted func names, plus
 * builders for the maps sent back for a support query and for a rejected func. Each builder
 * returns a new map, and callers only ever read the name set through a copy.
 */
package com.example.xs_flutter_lib.operation;

import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

public final class BabyOperationContract {
    public static final int UNSUPPORTED_FUNC_CODE = 14004;
    public static final int BROADCAST_GET_SUPPORT_FUNC_CODE = 12000;
    public static final String UNSUPPORTED_FUNC_MESSAGE = "Unsupported babyOperation func";

    /**
     * Filled once in the static block. LinkedHashSet keeps insertion order, so any copy keeps that
     * order too.
     */
    private static final Set<String> SUPPORTED_FUNCS = new LinkedHashSet<>();

    static {
        SUPPORTED_FUNCS.add("setWeightCallback");
        SUPPORTED_FUNCS.add("syncHistory");
        SUPPORTED_FUNCS.add("changeUser");
        SUPPORTED_FUNCS.add("changeUnit");
        SUPPORTED_FUNCS.add("holdWeight");
        SUPPORTED_FUNCS.add("syncDate");
        SUPPORTED_FUNCS.add("getSupportFunc");
    }

    private BabyOperationContract() {
    }

    /**
     * Reports every capability flag as false, under code 12000, with the flags nested in
     * responseData.
     */
    public static Map<String, Object> buildBroadcastSupportFuncPayload() {
        Map<String, Object> responseData = new HashMap<>();
        responseData.put("adult", false);
        responseData.put("autolock", false);
        responseData.put("synctime", false);
        responseData.put("syncdata", false);
        responseData.put("user", false);
        responseData.put("unit", false);
        responseData.put("height", false);
        responseData.put("history", false);

        Map<String, Object> payload = new HashMap<>();
        payload.put("code", BROADCAST_GET_SUPPORT_FUNC_CODE);
        payload.put("responseData", responseData);
        return payload;
    }

    public static Map<String, Object> buildUnsupportedFuncPayload(String func) {
        Map<String, Object> payload = new HashMap<>();
        payload.put("code", UNSUPPORTED_FUNC_CODE);
        payload.put("message", UNSUPPORTED_FUNC_MESSAGE);
        // A null func becomes an empty string, so the payload never holds a null under func.
        payload.put("func", func == null ? "" : func);
        return payload;
    }

    public static Set<String> getSupportedFuncs() {
        // Returns a fresh copy, so changes made by a caller never reach the shared set.
        return new LinkedHashSet<>(SUPPORTED_FUNCS);
    }
}
