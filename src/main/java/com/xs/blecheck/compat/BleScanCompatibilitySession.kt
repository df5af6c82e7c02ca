/*
 * Runs one scan compatibility diagnosis through the shared BleScanCompatibilityChecker and
 * forwards its results to the caller's callback. An atomic started flag lets start succeed only
 * once per run. The flag is cleared when the checker rejects the start, or when a delivered result
 * carries an error code or a report, so the same session can be started again.
 */
package com.xs.blecheck.compat

import android.content.Context
import com.ss.bluetooth.callback.ICallback
import java.util.concurrent.atomic.AtomicBoolean

/**
 * 扫描兼容性诊断会话。每个 session 持有自己的 Application Context。
 */
class BleScanCompatibilitySession(
    context: Context,
    config: BleScanCompatibilityConfig = BleScanCompatibilityConfig(),
    progressCallback: ICallback<BleScanCompatibilityProgress>? = null,
    callback: ICallback<BleScanCompatibilityResult>
) {
    constructor(
        context: Context,
        callback: ICallback<BleScanCompatibilityResult>
    ) : this(context, BleScanCompatibilityConfig(), null, callback)

    constructor(
        context: Context,
        config: BleScanCompatibilityConfig,
        callback: ICallback<BleScanCompatibilityResult>
    ) : this(context, config, null, callback)

    private val applicationContext = context.applicationContext
    private val started = AtomicBoolean(false)
    private val progress = progressCallback
    private val result = callback
    private val sessionConfig = config

    /** @return false 表示本 session 已经启动或 BleScanCompatibilityChecker 未接受本次启动 */
    fun start(): Boolean {
        // Atomic check-and-set, so two concurrent calls cannot both start.
        if (!started.compareAndSet(false, true)) return false

        val accepted = BleScanCompatibilityChecker.start(applicationContext, sessionConfig, progress) { callbackResult ->
            try {
                result.onCall(callbackResult)
            } finally {
                // Only a result with an error code or a report ends the run; other results leave
                // the session marked as started.
                if (callbackResult.errorCode.isNotEmpty() || callbackResult.report != null) {
                    started.set(false)
                }
            }
        }
        if (!accepted) started.set(false)
        return accepted
    }

    fun cancel() {
        BleScanCompatibilityChecker.cancel()
    }

    val isRunning: Boolean
        get() = started.get() && BleScanCompatibilityChecker.isRunning()
}
