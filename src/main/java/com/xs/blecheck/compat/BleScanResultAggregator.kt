/*
 * Merges devices from several scan modes into one list, keeping each device's strongest-signal
 * sighting and noting which modes saw it. Both merge functions use the same identity key from
 * identityOf.
 */
package com.xs.blecheck.compat

object BleScanResultAggregator {
    fun aggregate(modeResults: List<BleScanModeResult>): List<BleScanDevice> {
        val bestByIdentity = linkedMapOf<String, BleScanDevice>()
        val modesByIdentity = linkedMapOf<String, MutableList<BleScanApiMode>>()

        modeResults.forEach { result ->
            result.devices.forEach { device ->
                val identity = identityOf(device)
                // Each mode is listed once, in first-seen order, even if that mode reports the
                // device more than once.
                modesByIdentity
                    .getOrPut(identity) { mutableListOf() }
                    .also { modes -> if (result.mode !in modes) modes.add(result.mode) }

                val best = bestByIdentity[identity]
                // On a tie the earlier sighting stays: -60 then -60 keeps the first, while -70
                // then -55 keeps the second.
                if (best == null || device.rssi > best.rssi) {
                    bestByIdentity[identity] = device
                }
            }
        }

        return bestByIdentity.map { (identity, device) ->
            device.copy(observedModes = modesByIdentity.getValue(identity).toList())
        }
    }

    fun deduplicateModeDevices(devices: List<BleScanDevice>): List<BleScanDevice> {
        val best = linkedMapOf<String, BleScanDevice>()
        devices.forEach { device ->
            val identity = identityOf(device)
            val current = best[identity]
            if (current == null || device.rssi > current.rssi) best[identity] = device
        }
        return best.values.toList()
    }

    /** Prefers the XS id, then the normalized MAC, then name and advertisement data. */
    private fun identityOf(device: BleScanDevice): String {
        val xsId = device.xsId.orEmpty().trim().uppercase()
        // Only XS devices with a non-blank id use it; any other device falls through to the MAC.
        if (device.xsDevice && xsId.isNotEmpty()) return "XS:$xsId"

        // Separators are dropped, so aa:bb and AA-BB give the same key.
        val normalizedMac = device.mac.filter { it.isLetterOrDigit() }.uppercase()
        if (normalizedMac.isNotEmpty()) return "MAC:$normalizedMac"

        val fallbackAdvertisement = device.advertisementData.uppercase()
        return "FALLBACK:${device.name.trim().uppercase()}:$fallbackAdvertisement"
    }
}
