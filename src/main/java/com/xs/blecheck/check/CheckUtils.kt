/*
 * Runs the bluetooth environment check and hands the caller a CheckBean built from each
 * FormattedCheckResult the check reports. startCheck and cancelCheck only forward to check and
 * cancel.
 */
package com.xs.blecheck.check

import android.content.Context
import com.ss.bluetooth.callback.ICallback

/**
 * 蓝牙环境检测（两个桥调用：Flutter 用 check/cancel，uni 用 startCheck/cancelCheck）：
 * 由 ImprovedCheckUtils.checkWithProgress 检测，结果转成 CheckBean。
 * durationMs 为扫描时长（毫秒），不大于 0 时用 ScanConfig 的默认时长。
 */
object CheckUtils {
    fun check(context: Context, durationMs: Long, callback: ICallback<CheckBean>) {
        val config = if (durationMs > 0) ScanConfig(scanDuration = durationMs) else ScanConfig()
        ImprovedCheckUtils.checkWithProgress(context, config) { r -> callback.onCall(toBean(r)) }
    }

    fun cancel() = ImprovedCheckUtils.cancel()

    fun startCheck(context: Context, durationMs: Long, callback: ICallback<CheckBean>) = check(context, durationMs, callback)

    fun cancelCheck() = cancel()

    /**
     * wifi is always null. sys appends the check time and scan duration as lines after the device
     * info. The two detail texts list one device per line, so a device named Scale with rssi -60
     * and no xsId gives "Scale <mac> -60 dBm".
     */
    private fun toBean(r: FormattedCheckResult) = CheckBean(
        limit = r.bleStatus,
        xsBc = r.xsDeviceStats,
        noXsBc = r.nonXsDeviceStats,
        xsDetail = detail(r.scanList),
        noXsDetail = detail(r.nonXsList),
        wifi = null,
        sys = "${r.deviceInfo}\n检测时间: ${r.checkTime}\n扫描时长: ${r.scanDuration}",
        conDevs = r.connectedBluetoothInfo
    )

    /** 一行一个设备：名称 MAC 信号强度 (xsId) */
    private fun detail(list: List<DeviceInfo>) =
        list.joinToString("\n") { "${it.name} ${it.mac} ${it.rssi} dBm" + (it.xsId?.let { id -> " $id" } ?: "") }
}
