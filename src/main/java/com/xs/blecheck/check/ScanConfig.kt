package com.xs.blecheck.check

/**
 * 扫描配置类
 * 
 * 用于配置 BLE 设备扫描的参数
 * 
 * @param scanDuration 扫描持续时间（毫秒），默认 10000ms (10秒)
 * @param scanMode 扫描模式
 * @param enableProgressCallback 是否启用进度回调，默认 true
 * @param progressInterval 进度回调间隔（毫秒），默认 1000ms (1秒)
 * @param maxDeviceCount 最大设备数量限制，默认 0
 * @param scanOnlyXsDevices 是否只扫描 Xs 设备，默认 false
 */
data class ScanConfig(
    val scanDuration: Long = 10000L,
    val scanMode: ScanMode = ScanMode.BALANCED,
    val enableProgressCallback: Boolean = true,
    val progressInterval: Long = 1000L,
    val maxDeviceCount: Int = 0,
    val scanOnlyXsDevices: Boolean = false,
)
