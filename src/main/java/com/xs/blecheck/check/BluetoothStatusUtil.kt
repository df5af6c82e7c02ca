/*
 * Reports whether BLE is usable right now: each check either gets the BluetoothAdapter through the
 * system BluetoothManager and reads its state, or asks the Context about the runtime permissions
 * for the running Android version. checkBLEAndPermission combines the adapter-on check with both
 * permission checks, and getBluetoothStatusSummary puts the same three results into one string.
 * Nothing is cached, so every call queries the system again.
 */
package com.xs.blecheck.check

import android.Manifest
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothManager
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build

object BluetoothStatusUtil {
    /**
     * 获取 BluetoothAdapter
     */
    fun getBluetoothAdapter(context: Context): BluetoothAdapter? {
        // The as? cast gives null instead of throwing when the service is absent or of another
        // type, so the adapter is null on devices without Bluetooth.
        val bluetoothManager =
            context.getSystemService(Context.BLUETOOTH_SERVICE) as? BluetoothManager
        return bluetoothManager?.adapter
    }

    /**
     * 是否支持蓝牙，蓝牙是否打开
     */
    fun isBluetoothEnabled(context: Context): Boolean {
        val adapter = getBluetoothAdapter(context)
        // Comparing with true turns a null adapter into false rather than a null Boolean.
        return adapter?.isEnabled == true
    }

    /**运行时权限
     * 安卓12以上检查蓝牙权限，其他版本，只有蓝牙打开就行，连接过程中配置运行时权限
     */
    fun hasConnectPermission(context: Context): Boolean {
        // BLUETOOTH_CONNECT exists only from API 31 (VERSION_CODES.S); on older versions this
        // check returns true.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S)
            context.checkSelfPermission(Manifest.permission.BLUETOOTH_CONNECT) ==
                PackageManager.PERMISSION_GRANTED
        else // Android 11 及以下不需要此权限
            true
    }


    /**
     * 蓝牙适配器是否开启了(用户层面)
     */
    @Suppress("DEPRECATION")
    fun isAdapterEnabled(context: Context): Boolean {
        val adapter = getBluetoothAdapter(context)
        return adapter?.isEnabled == true
    }

    /**
     * 手机蓝牙硬件是否打开了
     */
    @Suppress("DEPRECATION")
    fun isBluetoothOn(context: Context): Boolean {
        val adapter = getBluetoothAdapter(context)
        // Only STATE_ON counts; the turning-on and turning-off states return false, and so does a
        // null adapter.
        return adapter?.state == BluetoothAdapter.STATE_ON
    }

    /**
     * 判断是否已获得蓝牙和定位权限（Android 12+ 区分连接与扫描权限）
     */
    fun hasScanPermissions(context: Context): Boolean {
        // On API 31 and above, BLUETOOTH_CONNECT and BLUETOOTH_SCAN must both be granted; on older
        // versions only ACCESS_FINE_LOCATION is checked.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            context.checkSelfPermission(Manifest.permission.BLUETOOTH_CONNECT) ==
                    PackageManager.PERMISSION_GRANTED &&
                    context.checkSelfPermission(Manifest.permission.BLUETOOTH_SCAN) ==
                    PackageManager.PERMISSION_GRANTED
        } else {
            // Android 11 及以下通常需要定位权限才能扫描蓝牙
            context.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) ==
                    PackageManager.PERMISSION_GRANTED
        }
    }

    /**
     * 蓝牙已打开且扫描/连接权限齐全
     */
    fun checkBLEAndPermission(context: Context): Boolean =
        isBluetoothOn(context) && hasScanPermissions(context) && hasConnectPermission(context)

    /**
     * One line with the adapter state and both permission checks.
     */
    fun getBluetoothStatusSummary(context: Context): String =
        "bluetoothOn=${isBluetoothOn(context)}, scanPermission=${hasScanPermissions(context)}, " +
            "connectPermission=${hasConnectPermission(context)}"
}
