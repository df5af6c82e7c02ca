/*
 * Immutable record of one connection attempt: its session generation, its attempt id, the target
 * device, and its start and deadline times. Transports and authenticators receive it, and
 * lifecycle events and diagnostics carry the same generation and attempt id fields.
 */
package com.ss.bluetooth.sscore.connection;

import com.xshq.sdk.model.DeviceInfo;

/**
 * 连接尝试的执行快照。
 */
public final class ConnectionAttempt {
    private final long generation;
    private final long attemptId;
    private final DeviceInfo device;
    private final long startedAtMs;
    private final long deadlineMs;

    public ConnectionAttempt(long generation, long attemptId, DeviceInfo device) {
        // 未提供时间字段时默认为 0。
        this(generation, attemptId, device, 0L, 0L);
    }

    /**
     * Values are stored exactly as given: nothing checks that device is non-null or that
     * deadlineMs comes after startedAtMs.
     */
    public ConnectionAttempt(long generation, long attemptId, DeviceInfo device,
                             long startedAtMs, long deadlineMs) {
        this.generation = generation;
        this.attemptId = attemptId;
        this.device = device;
        this.startedAtMs = startedAtMs;
        this.deadlineMs = deadlineMs;
    }

    public long getGeneration() {
        return generation;
    }

    public long getAttemptId() {
        return attemptId;
    }

    public DeviceInfo getDevice() {
        return device;
    }

    public long getStartedAtMs() {
        return startedAtMs;
    }

    public long getDeadlineMs() {
        return deadlineMs;
    }
}
