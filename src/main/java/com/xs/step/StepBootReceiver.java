/*
 * Re-arms keep-alive after a device restart, when pending AlarmManager alarms have been cleared,
 * by calling ensureRunning if the persisted enabled flag is still set.
 */
package com.xs.step;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class StepBootReceiver extends BroadcastReceiver {

    private static final String TAG = "XsStepBootReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!StepKeepAlive.isEnabled(context)) {
            return;
        }
        Log.i(TAG, "boot completed, restarting walk step service");
        StepKeepAlive.ensureRunning(context);
    }
}
