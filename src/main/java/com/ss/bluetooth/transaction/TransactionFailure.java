package com.ss.bluetooth.transaction;

/**
 * Why a command ended without a result: encoding, write, acknowledgement timeout or close.
 */
public enum TransactionFailure {
    ENCODING,
    PHYSICAL_WRITE,
    ACK_TIMEOUT,
    CLOSED
}
