package com.xs.blecheck.check

/**
 * 检测中扫描到的一个设备
 */
data class DeviceInfo(
    val name: String,
    val mac: String,
    val rssi: Int,
    val advertisData: String,
    val isXsDevice: Boolean,
    val xsId: String? = null
)
