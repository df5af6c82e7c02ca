/*
 * Lists three scan API modes with wire strings and the order they execute.
 */
package com.xs.blecheck.compat

enum class BleScanApiMode(val wireName: String) {
    DEFAULT("Default"),
    BALANCED("Balanced"),
    NO_LIMIT("NoLimit");

    companion object {
        @JvmField
        val executionOrder: List<BleScanApiMode> = listOf(DEFAULT, BALANCED, NO_LIMIT)
    }
}
