/*
 * Records one timestamped session event, which may be tied to a scan mode.
 */
package com.xs.blecheck.compat

data class BleScanSessionLog(
    val timestampEpochMs: Long,
    val type: String,
    val mode: BleScanApiMode? = null,
    val message: String = ""
)
