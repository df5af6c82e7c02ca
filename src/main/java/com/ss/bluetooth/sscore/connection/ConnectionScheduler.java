/*
 * Execution seam: immediate tasks, delayed tasks with a cancel handle, and shutdown.
 */
package com.ss.bluetooth.sscore.connection;

/**
 * 协调器任务执行器。
 */
public interface ConnectionScheduler {
    /**
     * 返回计划任务取消句柄。
     */
    interface Cancellable {
        void cancel();
    }

    void execute(Runnable command);

    Cancellable schedule(Runnable command, long delayMs);

    void shutdown();
}
