/*
 * Condenses a BleScanCompatibilityReport into per-mode counts, the list of modes that saw an XS
 * device, and one diagnosis code with a matching assessment string. The code is chosen first, and
 * the assessment is mapped from it one to one.
 */
package com.xs.blecheck.compat

data class BleScanCompatibilitySummary(
    val diagnosisCode: BleScanDiagnosisCode,
    val assessment: String,
    val totalDeviceCount: Int,
    val uniqueDeviceCount: Int,
    val uniqueXsDeviceCount: Int,
    val scaleFoundModes: List<BleScanApiMode>,
    val modeResults: List<BleScanModeSummary>
) {
    companion object {
        fun from(report: BleScanCompatibilityReport): BleScanCompatibilitySummary {
            val modes = report.modeResults.map { mode ->
                BleScanModeSummary(
                    mode = mode.mode,
                    durationMs = mode.durationMs,
                    startCode = mode.startCode,
                    successful = mode.successful,
                    deviceCount = mode.devices.size,
                    xsDeviceCount = mode.devices.count { it.xsDevice },
                    errorMessage = mode.errorMessage
                )
            }
            val scaleFoundModes = modes.filter { it.xsDeviceCount > 0 }.map { it.mode }
            // Branches are tested in order, so a failed report wins even if devices were found.
            // Example: if executionOrder has three modes and an XS device appeared in two of them,
            // the result is SCALE_FOUND_PARTIAL_MODES; if it appeared in all three, the result is
            // SCALE_FOUND_ALL_MODES.
            val code = when {
                !report.successful -> BleScanDiagnosisCode.SCAN_PARTIAL_FAILURE
                report.uniqueDevices.isEmpty() -> BleScanDiagnosisCode.NO_BLE_DEVICES_FOUND
                scaleFoundModes.isEmpty() -> BleScanDiagnosisCode.OTHER_BLE_FOUND_SCALE_NOT_FOUND
                scaleFoundModes.size == BleScanApiMode.executionOrder.size -> BleScanDiagnosisCode.SCALE_FOUND_ALL_MODES
                else -> BleScanDiagnosisCode.SCALE_FOUND_PARTIAL_MODES
            }
            // Exhaustive over the enum, so adding a code forces a new assessment here.
            val assessment = when (code) {
                BleScanDiagnosisCode.SCAN_PARTIAL_FAILURE -> "SCAN_OR_ENVIRONMENT_ERROR"
                BleScanDiagnosisCode.NO_BLE_DEVICES_FOUND -> "PHONE_SCAN_SUSPECTED"
                BleScanDiagnosisCode.OTHER_BLE_FOUND_SCALE_NOT_FOUND -> "SCALE_OR_ADVERTISEMENT_SUSPECTED"
                BleScanDiagnosisCode.SCALE_FOUND_PARTIAL_MODES -> "SCAN_MODE_COMPATIBILITY_SUSPECTED"
                BleScanDiagnosisCode.SCALE_FOUND_ALL_MODES -> "NO_SCAN_ANOMALY_OBSERVED"
            }
            return BleScanCompatibilitySummary(
                diagnosisCode = code,
                assessment = assessment,
                totalDeviceCount = report.modeResults.sumOf { it.devices.size },
                uniqueDeviceCount = report.uniqueDevices.size,
                uniqueXsDeviceCount = report.uniqueDevices.count { it.xsDevice },
                scaleFoundModes = scaleFoundModes,
                modeResults = modes
            )
        }
    }
}
