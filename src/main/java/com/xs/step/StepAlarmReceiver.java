/*
 * Receives both the restart and watchdog alarms that StepKeepAlive schedules and treats them
 * alike, handing off to ensureRunning.
 */
package com.xs.step;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class StepAlarmReceiver extends BroadcastReceiver {

    private static final String TAG = "XsStepAlarmReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        // When the flag is off, any late delivery does nothing.
        if (!StepKeepAlive.isEnabled(context)) {
            return;
        }
        Log.i(TAG, "onReceive action=" + (intent != null ? intent.getAction() : null));
        StepKeepAlive.ensureRunning(context);
    }
}
