/*
 * Callback that delivers state, heart rate, signal, status and red value in a single call.
 */
package com.example.xs_flutter_lib.heartrate

interface OnHeartRateCallback {
    /**
     * 心率数据回调
     */
    fun onCall(state: Int, heartRate: Int, signal: Int, heartRateStatus: Int, red: Double)
}
