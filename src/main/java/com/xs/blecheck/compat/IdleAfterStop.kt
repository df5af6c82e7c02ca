/*
 * Only waits for the SDK to go idle, issuing no stop call itself.
 */
package com.xs.blecheck.compat

internal object IdleAfterStop {
    suspend operator fun invoke(): Boolean {
        return BleScanCompatibilityChecker.awaitSdkIdle("cleanup-after-stop")
    }
}
