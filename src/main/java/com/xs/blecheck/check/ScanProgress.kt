package com.xs.blecheck.check

/**
 * 扫描进度信息
 */
data class ScanProgress(
    val percentage: Int,        // 整体扫描进度百分比
    val elapsedTime: Long,      // 已用时间
    val totalTime: Long,        // 总时间
    val xsDeviceCount: Int,     // Xs 设备数量
    val nonXsDeviceCount: Int,  // 非 Xs 设备数量
    val xsAverageRssi: Double,  // Xs 设备平均 RSSI
    val nonXsAverageRssi: Double // 非 Xs 设备平均 RSSI
)
