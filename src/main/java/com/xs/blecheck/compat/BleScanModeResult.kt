/*
 * Records one scan mode's run; it counts as successful only with start code 0 and no error
 * message.
 */
package com.xs.blecheck.compat

data class BleScanModeResult(
    val mode: BleScanApiMode,
    val sdkScanName: String,
    val durationMs: Long,
    val startCode: Int,
    val devices: List<BleScanDevice>,
    val errorMessage: String = ""
) {
    val successful: Boolean get() = startCode == 0 && errorMessage.isEmpty()
}
