/*
 * Lists GATT-connected devices first and bonded ones after, each as one labelled line with name
 * and address, so a device that is both appears twice.
 */
package com.xs.blecheck.check

import android.annotation.SuppressLint
import android.bluetooth.BluetoothManager
import android.bluetooth.BluetoothProfile
import android.content.Context

object EnvironmentScanner {
    /**
     * 当前已连接（GATT）和已配对的蓝牙设备，一行一个；没有时返回 null
     */
    @SuppressLint("MissingPermission")
    fun getConnectedBluetoothDevices(context: Context): String? {
        val manager = context.getSystemService(Context.BLUETOOTH_SERVICE) as? BluetoothManager ?: return null
        // A device with no name shows as 未知设备, and a missing adapter counts as no bonded devices.
        val lines = manager.getConnectedDevices(BluetoothProfile.GATT).map { "已连接: ${it.name ?: "未知设备"} ${it.address}" } +
            manager.adapter?.bondedDevices.orEmpty().map { "已配对: ${it.name ?: "未知设备"} ${it.address}" }
        return if (lines.isEmpty()) null else lines.joinToString("\n")
    }
}
