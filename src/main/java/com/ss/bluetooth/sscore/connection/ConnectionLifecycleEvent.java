/*
 * Immutable message from the transport layer to the coordinator. It tags one lifecycle kind with
 * the generation and attempt id of the attempt it concerns, using the same fields that
 * ConnectionAttempt holds. Kinds cover link setup steps, link loss or failure, and the outcomes of
 * the authentication handshake.
 */
package com.ss.bluetooth.sscore.connection;

import java.util.Locale;

/**
 * 传输适配层向协调器报告的连接生命周期事件。
 */
public final class ConnectionLifecycleEvent {
    /**
     * 连接生命周期事件类型。
     */
    public enum Kind {
        SERVICES_DISCOVERED,
        NOTIFY_CONFIGURED,
        SENDER_READY,
        USABLE_CONNECTION_BLOCKED,
        LINK_LOST,
        LINK_FAILED,
        AUTH_CHALLENGE_ISSUED,
        AUTH_LOCAL_VERIFIED,
        AUTH_LOCAL_REJECTED,
        AUTH_DEVICE_CONFIRMED,
        AUTH_DEVICE_REJECTED,
        AUTH_TIMEOUT
    }

    private final Kind kind;
    private final long generation;
    private final long attemptId;

    /**
     * Only kind is validated; generation and attemptId are stored as given, including zero or
     * negative values.
     */
    public ConnectionLifecycleEvent(Kind kind, long generation, long attemptId) {
        if (kind == null) {
            throw new IllegalArgumentException("kind must not be null");
        }
        this.kind = kind;
        this.generation = generation;
        this.attemptId = attemptId;
    }

    public Kind getKind() {
        return kind;
    }

    public long getGeneration() {
        return generation;
    }

    public long getAttemptId() {
        return attemptId;
    }

    /**
     * Locale.US keeps the %d digits in ASCII whatever the device locale, so the output stays easy
     * to search and compare.
     */
    @Override
    public String toString() {
        return String.format(Locale.US,
                "LifecycleEvent{kind=%s, generation=%d, attemptId=%d}",
                kind.name(), generation, attemptId);
    }
}
