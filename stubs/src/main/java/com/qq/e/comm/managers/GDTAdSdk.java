// Stand-in for the GDT ad SDK's GDTAdSdk (com.qq.e, not served here): remembers the app id; ads
// load only after it is set.
package com.qq.e.comm.managers;

import android.content.Context;

public class GDTAdSdk {
    private static String appId;

    public static void initWithoutStart(Context context, String appId) {
        if (appId == null || appId.isEmpty()) throw new IllegalArgumentException("appId is empty");
        GDTAdSdk.appId = appId;
    }

    public static boolean isInitialized() {
        return appId != null;
    }
}
