package com.xs.blecheck.check

/**
 * 一次蓝牙检测的格式化结果
 */
data class FormattedCheckResult(
    val checkTime: String,
    val bleStatus: String,
    val xsDeviceStats: String,
    val nonXsDeviceStats: String,
    val scanList: List<DeviceInfo>,
    val nonXsList: List<DeviceInfo>,
    val deviceInfo: String,
    val connectedBluetoothInfo: String,
    val scanDuration: String
)
