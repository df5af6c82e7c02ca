/*
 * Runs transaction tasks on one Android HandlerThread, so every task runs in post order on its
 * looper. Delayed tasks use postDelayed and are cancelled by removing the same Runnable.
 */
package com.ss.bluetooth.transaction;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public final class HandlerThreadTransactionScheduler implements TransactionScheduler {
    private final HandlerThread thread;
    private final Handler handler;

    public HandlerThreadTransactionScheduler(String name) {
        thread = new HandlerThread(name);
        thread.start();
        handler = new Handler(thread.getLooper());
    }

    @Override
    public void execute(Runnable task) {
        if (task != null) {
            handler.post(task);
        }
    }

    @Override
    public void executeAndWait(Runnable task) {
        if (task == null) {
            return;
        }
        // Runs inline on the scheduler thread, which avoids waiting on a latch that only that
        // thread could release.
        if (Looper.myLooper() == thread.getLooper()) {
            task.run();
            return;
        }
        CountDownLatch latch = new CountDownLatch(1);
        handler.post(() -> {
            try {
                task.run();
            } finally {
                latch.countDown();
            }
        });
        try {
            // Waits at most two seconds; after that the caller continues while the task may still
            // run later.
            latch.await(2, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    @Override
    public Cancellable schedule(Runnable task, long delayMs) {
        if (task == null) {
            return () -> false;
        }
        // Negative delays are treated as 0.
        handler.postDelayed(task, Math.max(0, delayMs));
        return () -> {
            // Reports true even if the task has already run.
            handler.removeCallbacks(task);
            return true;
        };
    }

    public void close() {
        // Drops every pending task before quitting, so nothing queued runs after close.
        handler.removeCallbacksAndMessages(null);
        thread.quitSafely();
    }
}
