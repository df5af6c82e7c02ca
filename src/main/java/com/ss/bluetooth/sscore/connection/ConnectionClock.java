/*
 * Single-method millisecond time source; any lambda can implement it.
 */
package com.ss.bluetooth.sscore.connection;

/**
 * 为协调器提供可替换的时间源。
 */
public interface ConnectionClock {
    long nowMs();
}
