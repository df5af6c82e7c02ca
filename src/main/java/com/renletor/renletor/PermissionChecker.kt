package com.renletor.renletor

import android.content.Context
import com.ss.bluetooth.sscore.XsBluetoothManager
import com.xs.blecheck.check.BluetoothStatusUtil

/**
 * The uni bridge's state checks: type 1 is the Bluetooth adapter (0 on, 1 off); any other type is
 * the BLE permissions, as the SDK checks them (0 granted, 1 not).
 */
object PermissionChecker {
    fun check(context: Context, type: Int): Int = if (type == 1) {
        if (BluetoothStatusUtil.isBluetoothEnabled(context)) 0 else 1
    } else {
        if (XsBluetoothManager.instance.checkPermission(context)) 0 else 1
    }
}
