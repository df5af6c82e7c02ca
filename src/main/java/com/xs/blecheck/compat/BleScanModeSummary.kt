/*
 * Records one scan mode's outcome: duration, start code, success, device counts and error text.
 */
package com.xs.blecheck.compat

data class BleScanModeSummary(
    val mode: BleScanApiMode,
    val durationMs: Long,
    val startCode: Int,
    val successful: Boolean,
    val deviceCount: Int,
    val xsDeviceCount: Int,
    val errorMessage: String = ""
)
