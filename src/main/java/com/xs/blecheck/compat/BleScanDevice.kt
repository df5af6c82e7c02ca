/*
 * Holds one advertising device seen during a scan and whether it is an XS device.
 */
package com.xs.blecheck.compat

data class BleScanDevice(
    val name: String,
    val mac: String,
    val rssi: Int,
    val advertisementData: String,
    val xsDevice: Boolean,
    val xsId: String? = null,
    val observedModes: List<BleScanApiMode> = emptyList()
)
