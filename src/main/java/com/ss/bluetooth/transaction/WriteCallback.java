package com.ss.bluetooth.transaction;

/**
 * Receives whether one payload write succeeded or failed.
 */
public interface WriteCallback {
    void onComplete(boolean success);
}
