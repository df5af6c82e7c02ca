/*
 * Runs coordinator tasks one at a time on a single dedicated background looper thread. Immediate
 * and delayed posts share the same queue, so tasks never overlap. Shutdown drops pending work
 * before stopping the thread.
 */
package com.ss.bluetooth.sscore.connection;

import android.os.Handler;
import android.os.HandlerThread;

public final class AndroidConnectionScheduler implements ConnectionScheduler {
    private final HandlerThread thread = new HandlerThread("BleConnectionCoordinator");
    private final Handler handler;

    public AndroidConnectionScheduler() {
        // The thread must be started before getLooper is called; otherwise no looper exists for
        // the handler.
        thread.start();
        handler = new Handler(thread.getLooper());
    }

    @Override
    public void execute(Runnable command) {
        handler.post(command);
    }

    @Override
    public Cancellable schedule(Runnable command, long delayMs) {
        handler.postDelayed(command, delayMs);
        // Cancelling removes every pending post of this same Runnable instance, not only this one
        // scheduling.
        return () -> handler.removeCallbacks(command);
    }

    @Override
    public void shutdown() {
        handler.removeCallbacksAndMessages(null);
        thread.quitSafely();
    }
}
