/*
 * Static pass-through to String.format, which formats with the default locale.
 */
package com.ss.bluetooth.utils;

public class StringUtil {
    public static String format(String format, Object... args) {
        return String.format(format, args);
    }
}
