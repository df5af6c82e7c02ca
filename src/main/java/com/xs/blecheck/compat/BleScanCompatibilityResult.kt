/*
 * Wraps an optional report with error text.
 */
package com.xs.blecheck.compat

/**
 * BLE 兼容性扫描用例的包装结果类型。
 *
 * @property report 扫描报告；无报告时为 null。
 * @property errorCode 错误码，默认为空字符串。
 * @property errorMessage 错误信息，默认为空字符串。
 */
data class BleScanCompatibilityResult(
    val report: BleScanCompatibilityReport?,
    val errorCode: String = "",
    val errorMessage: String = "",
) {
    /**
     * A null report yields false, because null compared with true is false.
     */
    val successful: Boolean
        get() = report?.successful == true
}
