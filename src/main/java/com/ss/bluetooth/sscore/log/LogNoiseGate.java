/*
 * Rate-limits repeated log lines per key. A key's first call, and the first call after more than 2
 * seconds without calls for that key, are admitted with count 0. Later calls are suppressed,
 * except every tenth, which is admitted with the number of calls hidden since the burst began.
 * Milestone events and empty keys are always admitted. Buckets live in a shared concurrent map
 * until reset clears them.
 */
package com.ss.bluetooth.sscore.log;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

/**
 * 日志噪音抑制：同一 key 在 2 秒窗口内首条输出，其后每 10 条输出 1 条；
 * 关键事件不抑制。
 */
public final class LogNoiseGate {

    public static final int SUPPRESSED = -1;
    private static final long WINDOW_MS = 2000L;
    private static final int SAMPLE_EVERY = 10;
    private static final Map<String, NoiseBucket> BUCKETS = new ConcurrentHashMap<>();

    private LogNoiseGate() {
    }

    public static void reset() {
        BUCKETS.clear();
    }

    /**
     * @return 非负 collapsed 计数时输出日志；{@link #SUPPRESSED} 时跳过本条
     */
    public static int admit(String event, String key) {
        if (isMilestone(event) || key == null || key.isEmpty()) {
            return 0;
        }
        long now = System.currentTimeMillis();
        NoiseBucket bucket = new NoiseBucket(now);
        // A new bucket is built on every call and discarded when the key already has one.
        NoiseBucket existing = BUCKETS.putIfAbsent(key, bucket);
        if (existing == null) {
            return 0;
        }
        long last = existing.lastTs.get();
        // lastTs is updated on suppressed calls too, so the window is a gap of more than 2 s since
        // the key's last call, not 2 s since its first.
        if (now - last > WINDOW_MS) {
            existing.restart(now);
            return 0;
        }
        long count = existing.count.incrementAndGet();
        existing.lastTs.set(now);
        if (count % SAMPLE_EVERY != 0) {
            return SUPPRESSED;
        }
        // Example: calls 2 to 9 are suppressed; at count 10, emitted becomes 2 and 8 is returned.
        // At count 20, emitted is 3 and 17 is returned, the total hidden so far.
        return (int) (count - existing.emitted.incrementAndGet());
    }

    private static boolean isMilestone(String event) {
        return BleLogEvents.SCAN_START.equals(event)
                || BleLogEvents.SCAN_STOP.equals(event)
                || BleLogEvents.CONNECT_REQUEST.equals(event)
                || BleLogEvents.CONNECT_RESULT.equals(event)
                || BleLogEvents.DISCONNECT.equals(event)
                || BleLogEvents.RECONNECT_START.equals(event)
                || BleLogEvents.RECONNECT_RESULT.equals(event)
                || BleLogEvents.PARSE_ERROR.equals(event);
    }

    private static final class NoiseBucket {
        private final AtomicLong lastTs;
        private final AtomicLong count;
        private final AtomicLong emitted;

        private NoiseBucket(long now) {
            this.lastTs = new AtomicLong(now);
            this.count = new AtomicLong(1L);
            // Start at 1 because creating a bucket is itself the first admitted call.
            this.emitted = new AtomicLong(1L);
        }

        private void restart(long now) {
            lastTs.set(now);
            count.set(1L);
            emitted.set(1L);
        }
    }
}
