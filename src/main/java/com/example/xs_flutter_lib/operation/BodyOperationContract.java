/*
 * Defines the body-scale operation contract: the fixed list of accepted func names, a membership
 * check, and builders for the error maps returned when a func is not accepted or required params
 * are absent. findMissingRequiredKeys produces the key list that buildMissingParamPayload then
 * carries. Both payload builders use LinkedHashMap, so keys come out in insertion order.
 */
package com.example.xs_flutter_lib.operation;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

public final class BodyOperationContract {

    public static final int UNSUPPORTED_FUNC_CODE = 14014;
    public static final String UNSUPPORTED_FUNC_MESSAGE = "Unsupported bodyOperation func";

    public static final int MISSING_PARAM_CODE = 14015;
    public static final String MISSING_PARAM_MESSAGE = "Missing required bodyOperation params";

    /**
     * The set is wrapped as unmodifiable, so the set returned by getSupportedFuncs cannot be
     * changed, and add calls on it throw UnsupportedOperationException.
     */
    private static final Set<String> SUPPORTED_FUNCS = Collections.unmodifiableSet(new LinkedHashSet<>(Arrays.asList(
            "getRemainingPower",
            "getVoiceVolume",
            "setVoiceVolume",
            "getFunctionState",
            "setFunctionByType",
            "syncUserWeight",
            "syncUserName",
            "syncSevenDayData",
            "syncUserTarget",
            "setFunctionBaby",
            "getWifiList",
            "getResultFourEleAlgDecode",
            "getResultEightElectrodeAlg",
            "getWifiConfigState",
            "configWifi",
            "wifiOTA",
            "setWifiStateCallback",
            "setTempWeightCallback",
            "setStateCallback",
            "setResultWeightCallback",
            "syncHistory",
            "setUserInfo",
            "removeUser",
            "removeAllUser",
            "getAllUser",
            "getAlgStandard",
            "syncDate",
            "getSupportFunc",
            "setFunctionHeartRate"
    )));

    private BodyOperationContract() {
    }

    /**
     * Needs an exact, case-sensitive match. Null is never in the set, so a null func returns
     * false.
     */
    public static boolean isSupportedFunc(String func) {
        return SUPPORTED_FUNCS.contains(func);
    }

    public static Set<String> getSupportedFuncs() {
        return SUPPORTED_FUNCS;
    }

    public static Map<String, Object> buildUnsupportedFuncPayload(String func) {
        Map<String, Object> payload = new LinkedHashMap<>();
        payload.put("code", UNSUPPORTED_FUNC_CODE);
        payload.put("message", UNSUPPORTED_FUNC_MESSAGE);
        payload.put("func", func == null ? "" : func);
        return payload;
    }

    /**
     * The list is stored as passed, so later changes to it show up in the payload.
     */
    public static Map<String, Object> buildMissingParamPayload(String func, List<String> missingKeys) {
        Map<String, Object> payload = new LinkedHashMap<>();
        payload.put("code", MISSING_PARAM_CODE);
        payload.put("message", MISSING_PARAM_MESSAGE);
        payload.put("func", func == null ? "" : func);
        payload.put("missingParams", missingKeys);
        return payload;
    }

    /**
     * With no required keys, returns an immutable empty list, even when payload is null.
     */
    public static List<String> findMissingRequiredKeys(JSONObject payload, String... requiredKeys) {
        if (requiredKeys == null || requiredKeys.length == 0) {
            return Collections.emptyList();
        }

        List<String> missingKeys = new ArrayList<>();
        for (String key : requiredKeys) {
            // A null payload marks every key as missing. A key that is present but holds JSON null
            // also counts as missing.
            if (payload == null || !payload.has(key) || payload.isNull(key)) {
                missingKeys.add(key);
                continue;
            }

            Object value = payload.opt(key);
            // Strings that are blank after trim count as missing, while non-string values such as
            // 0 or false count as present. For example, {"a":" ","b":0} checked against keys a, b
            // and c gives [a, c].
            if (value instanceof String && ((String) value).trim().isEmpty()) {
                missingKeys.add(key);
            }
        }
        return missingKeys;
    }
}
