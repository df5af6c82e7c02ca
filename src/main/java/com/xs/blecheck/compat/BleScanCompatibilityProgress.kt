/*
 * Holds the current mode's position and elapsed time within a multi-mode scan.
 */
package com.xs.blecheck.compat

data class BleScanCompatibilityProgress(
    val mode: BleScanApiMode,
    val modeIndex: Int,
    val totalModes: Int,
    val elapsedMs: Long,
    val durationMs: Long,
)
