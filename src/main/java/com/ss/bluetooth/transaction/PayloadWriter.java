package com.ss.bluetooth.transaction;

/**
 * Writes bytes and reports the result through the callback; watchdog 0 means no estimate.
 */
public interface PayloadWriter {
    void write(byte[] payload, WriteCallback callback);

    default long watchdogMs(byte[] payload) {
        return 0L;
    }
}
