/*
 * Translates a native grip algorithm result into an SSdkCode, returning its integer code rather
 * than the enum.
 */
package com.ss.bluetooth.utils;

import com.ss.bluetooth.ssenum.SSdkCode;

/**
 * Maps numeric grip algorithm result codes to {@link SSdkCode}.
 */
final class GripCodeMapper {

    private GripCodeMapper() {
    }

    static int initGripCode(final int nativeCode) {
        if (nativeCode == 0) {
            return SSdkCode.SUCCESS.getCode();
        }
        // Both ends are inclusive, so -20 and -14 count as invalid input.
        if (nativeCode >= -20 && nativeCode <= -14) {
            return SSdkCode.GRIP_ALGORITHM_INVALID_INPUT.getCode();
        }
        return SSdkCode.GRIP_ALGORITHM_FAILED_UNKNOWN.getCode();
    }
}
