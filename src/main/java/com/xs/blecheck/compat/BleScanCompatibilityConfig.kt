package com.xs.blecheck.compat

/**
 * 单模式扫描时长，默认 10 秒。
 */
data class BleScanCompatibilityConfig @JvmOverloads constructor(
    val perModeDurationMs: Long = 10_000L,
    val takeOverExistingSession: Boolean = false,
)
