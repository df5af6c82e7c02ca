package com.ss.bluetooth.transaction;

/**
 * Builds a command's bytes on demand; called again for each retry.
 */
public interface PayloadEncoder {
    byte[] encode() throws Exception;
}
