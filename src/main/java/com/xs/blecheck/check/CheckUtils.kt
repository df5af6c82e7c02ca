package com.xs.blecheck.check

import android.content.Context
import com.ss.bluetooth.callback.ICallback

/**
 * The BLE environment check called by both bridges (Flutter: check/cancel, uni: startCheck/
 * cancelCheck). Signatures only so far: issue 12 joins them to ImprovedCheckUtils.checkWithProgress;
 * until then no check runs and no CheckBean comes back.
 */
object CheckUtils {
    fun check(context: Context, durationMs: Long, callback: ICallback<CheckBean>) {}

    fun cancel() {}

    fun startCheck(context: Context, durationMs: Long, callback: ICallback<CheckBean>) = check(context, durationMs, callback)

    fun cancelCheck() = cancel()
}
