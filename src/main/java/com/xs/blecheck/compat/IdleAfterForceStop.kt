/*
 * Force-stops scanning, then returns whether the SDK became idle.
 */
package com.xs.blecheck.compat

import com.ss.bluetooth.sscore.XsBluetoothManager

internal class IdleAfterForceStop(private val ownerId: String?) {
    suspend operator fun invoke(): Boolean {
        // Without an owner id the global force stop is used; otherwise the stop goes through that
        // owner's exclusive session.
        if (ownerId == null) {
            XsBluetoothManager.instance.forceStopScan()
        } else {
            XsBluetoothManager.instance.forceStopScanForExclusiveSession(ownerId)
        }
        return BleScanCompatibilityChecker.awaitSdkIdle("cleanup-after-force-stop")
    }
}
