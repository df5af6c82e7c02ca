/*
 * The top activity (the print dialog needs one), from Blankj's ActivityUtils (com.blankj:utilcodex).
 */
package com.example.xs_flutter_lib.permission;

import android.app.Activity;

import com.blankj.utilcode.util.ActivityUtils;

public final class Utils {
    public static Activity getTopActivity() {
        return ActivityUtils.getTopActivity();
    }
}
