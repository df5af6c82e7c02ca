package com.ss.bluetooth.transaction;

/**
 * Runs transaction tasks; the default executeAndWait only posts the task and returns without
 * waiting.
 */
public interface TransactionScheduler {
    interface Cancellable {
        boolean cancel();
    }

    void execute(Runnable task);

    default void executeAndWait(Runnable task) {
        execute(task);
    }

    Cancellable schedule(Runnable task, long delayMs);
}
