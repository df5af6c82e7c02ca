/*
 * Single-method callback that MyForegroundService calls from its onDestroy, after step counting
 * has been unregistered.
 */
package com.xs.step;

public interface OnServiceCallback {
    void onDestroy();

}
