/*
 * Derives packet sizes and write watchdogs from a negotiated MTU, with a 20-byte fallback.
 * Payloads up to 1000 bytes always use 20-byte packets; only larger ones use packets bounded by
 * the MTU and a configured size.
 */
package com.ss.bluetooth.transaction;

public final class MtuContract {
    public static final int DEFAULT_PAYLOAD_SIZE = 20;
    public static final int DEFAULT_NUTRITION_PACKET_SIZE = 200;
    public static final long WATCHDOG_PER_PACKET_MS = 1_000L;
    public static final int LARGE_PAYLOAD_THRESHOLD = 1_000;

    private MtuContract() {}

    public static int payloadSize(int mtu) {
        if (mtu <= 0) {
            return DEFAULT_PAYLOAD_SIZE;
        }
        // Subtracts the 3-byte ATT header; e.g. MTU 185 gives 182, and MTU 10 gives 20.
        return Math.max(DEFAULT_PAYLOAD_SIZE, mtu - 3);
    }

    public static int effectivePayloadSize(int mtu) {
        // Unlike payloadSize, no header is subtracted: MTU 185 gives 185.
        return mtu > 0 ? Math.max(DEFAULT_PAYLOAD_SIZE, mtu) : DEFAULT_PAYLOAD_SIZE;
    }

    public static int resolvePacketSize(int payloadLength, int connectedMtu, int configuredPacketSize) {
        if (payloadLength <= LARGE_PAYLOAD_THRESHOLD) {
            return DEFAULT_PAYLOAD_SIZE;
        }
        int maximum = configuredPacketSize > 0 ? configuredPacketSize : DEFAULT_NUTRITION_PACKET_SIZE;
        if (connectedMtu <= 0) {
            return Math.max(DEFAULT_PAYLOAD_SIZE, maximum);
        }
        return Math.min(effectivePayloadSize(connectedMtu), maximum);
    }

    public static long resolveWatchdogMs(int payloadLength,
                                         int connectedMtu,
                                         int configuredPacketSize) {
        int packetSize = resolvePacketSize(payloadLength, connectedMtu, configuredPacketSize);
        // E.g. 2500 bytes, MTU 185, configured 0: packets of min(185, 200) = 185, ceil(2500 / 185)
        // = 14, so 14000 ms. An empty payload still counts as one packet.
        int packetCount = Math.max(1, (int) Math.ceil(Math.max(1, payloadLength) / (double) packetSize));
        return packetCount * WATCHDOG_PER_PACKET_MS;
    }

    public static boolean canFitInSingleWrite(int payloadLength) {
        // True for 0 to 20 bytes; negative lengths give false.
        return payloadLength >= 0 && payloadLength <= DEFAULT_PAYLOAD_SIZE;
    }
}
