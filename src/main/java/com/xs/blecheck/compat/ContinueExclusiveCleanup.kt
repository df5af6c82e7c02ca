/*
 * Stops the SDK, restores the scan strategy and releases the exclusive session for one owner, then
 * clears shared checker state.
 */
package com.xs.blecheck.compat

import com.ss.bluetooth.sscore.XsBluetoothManager
import kotlinx.coroutines.delay

internal class ContinueExclusiveCleanup(private val ownerId: String) {
    suspend operator fun invoke() {
        try {
            // Retry stopping every 100 ms until the SDK reports it is idle
            while (!BleScanCompatibilityChecker.safelyStopAndDestroy(ownerId)) {
                delay(100L)
            }
            XsBluetoothManager.instance.restoreScanStrategyForExclusiveSession(ownerId)
            XsBluetoothManager.instance.releaseExclusiveSession(ownerId)
        } finally {
            // Runs even when delay is cancelled or a call throws, so running and scanJob are
            // always reset.
            BleScanCompatibilityChecker.running.set(false)
            BleScanCompatibilityChecker.scanJob = null
        }
    }
}
