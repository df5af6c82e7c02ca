/*
 * JPushReceiver calls this after storing a push payload; fetch it with JPush.popWaterData.
 */
package com.xs.jpush

/**
 * 极光推送回调
 */
interface JPushCallback {
    fun onWaterDataReceived()
}
