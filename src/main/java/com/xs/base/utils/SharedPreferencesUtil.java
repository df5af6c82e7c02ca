/*
 * Gives static access to the private preferences store named "FlutterSharedPreferences". init must
 * run first, because removeKey and getString use the prefs and editor fields that it fills.
 */
package com.xs.base.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPreferencesUtil {
    public static SharedPreferences prefs;
    public static SharedPreferences.Editor editor;

    public static void removeKey(final String key) {
        editor.remove(key).apply();
    }

    public static String getString(final String key) {
        // A missing key returns an empty string, not null.
        return prefs.getString(key, "");
    }

    public static void init(Context context) {
        // Later calls keep the first store and editor, whatever context they pass.
        if (prefs == null) {
            prefs = context.getSharedPreferences("FlutterSharedPreferences", Context.MODE_PRIVATE);
            editor = prefs.edit();
        }
    }
}
