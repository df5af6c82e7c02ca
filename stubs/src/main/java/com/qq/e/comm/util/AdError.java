// Stand-in for the GDT ad SDK's AdError (com.qq.e, not served here). The stand-in's codes:
// 1 SDK not initialised, 2 no ad position id, 3 no loaded ad (not loaded, shown or expired).
package com.qq.e.comm.util;

public class AdError {
    private final int errorCode;
    private final String errorMsg;

    public AdError(int errorCode, String errorMsg) {
        this.errorCode = errorCode;
        this.errorMsg = errorMsg;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    /** The error that keeps an ad for posId from loading, or null. */
    public static AdError check(String posId) {
        if (!com.qq.e.comm.managers.GDTAdSdk.isInitialized()) return new AdError(1, "SDK not initialised");
        if (posId == null || posId.isEmpty()) return new AdError(2, "no ad position id");
        return null;
    }
}
