/*
 * Outcome categories that BleScanCompatibilitySummary chooses between for a report.
 */
package com.xs.blecheck.compat

enum class BleScanDiagnosisCode {
    SCAN_PARTIAL_FAILURE,
    NO_BLE_DEVICES_FOUND,
    OTHER_BLE_FOUND_SCALE_NOT_FOUND,
    SCALE_FOUND_PARTIAL_MODES,
    SCALE_FOUND_ALL_MODES
}
