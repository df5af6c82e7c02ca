/*
 * Bundles one run's phone details, per-mode results and unique devices, and derives the summary
 * and success when they are read. Success needs as many results as BleScanApiMode.executionOrder
 * has modes.
 */
package com.xs.blecheck.compat

/**
 * 一次完整扫描运行产生的聚合报告。
 *
 * 通过 [summary] 获取汇总指标，或通过 [modeResults] 获取每模式详细数据。
 */
data class BleScanCompatibilityReport(
    val reportId: String,
    val startedAtEpochMs: Long,
    val finishedAtEpochMs: Long,
    val deviceId: String,
    val phoneManufacturer: String,
    val phoneModel: String,
    val androidVersion: String,
    val androidApiLevel: Int,
    val appVersion: String,
    val sdkVersion: String,
    val modeResults: List<BleScanModeResult>,
    val uniqueDevices: List<BleScanDevice>,
    val sessionLogs: List<BleScanSessionLog> = emptyList(),
) {
    /**
     * Recomputed from this report on every access, because the getter calls
     * BleScanCompatibilitySummary.from each time.
     */
    val summary: BleScanCompatibilitySummary
        get() = BleScanCompatibilitySummary.from(this)

    /**
     * 所有模式均已执行且全部成功时为 true。
     */
    val successful: Boolean
        get() = modeResults.size == BleScanApiMode.executionOrder.size && modeResults.all { it.successful }
}
