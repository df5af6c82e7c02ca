/*
 * Reads only android.os.Build constants and returns four newline-separated lines, with the
 * manufacturer listed alongside brand and model.
 */
package com.xs.blecheck.check

import android.content.Context
import android.os.Build

object DeviceInfoUtil {
    /**
     * 手机品牌、型号、系统版本
     */
    fun getDeviceInfoSummary(context: Context): String {
        return "品牌: ${Build.BRAND}\n" +
               "型号: ${Build.MODEL}\n" +
               "厂商: ${Build.MANUFACTURER}\n" +
               "Android 版本: ${Build.VERSION.RELEASE} (API ${Build.VERSION.SDK_INT})"
    }
}
