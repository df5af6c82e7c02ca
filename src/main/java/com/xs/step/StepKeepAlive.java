/*
 * Keeps MyForegroundService running using a persisted enabled flag and two one-shot AlarmManager
 * alarms delivered to StepAlarmReceiver. Enabling starts the service and arms a 20-second
 * watchdog. Each watchdog delivery calls ensureRunning, which restarts the service and arms the
 * next alarm, so the alarms form a self-renewing chain. Disabling cancels both alarms, and every
 * entry point checks the flag first, so the chain stops once the flag is cleared.
 */
package com.xs.step;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.SystemClock;
import android.util.Log;

public final class StepKeepAlive {

    public static final String ACTION_RESTART = "com.xs.step.ACTION_RESTART";
    public static final String ACTION_WATCHDOG = "com.xs.step.ACTION_WATCHDOG";

    private static final String TAG = "XsStepKeepAlive";
    private static final String PREFS = "xs_step_keepalive";
    private static final String KEY_ENABLED = "enabled";
    private static final long RESTART_DELAY_MS = 10_000L;
    private static final long WATCHDOG_INTERVAL_MS = 20_000L;
    /**
     * Distinct request codes and actions keep the two alarms from replacing each other.
     */
    private static final int ALARM_REQUEST_RESTART = 12001;
    private static final int ALARM_REQUEST_WATCHDOG = 12002;

    private StepKeepAlive() {
    }

    /**
     * The flag is saved first, and apply() updates the in-memory value immediately, so a receiver
     * that fires right away already sees the new value.
     */
    public static void setEnabled(Context context, boolean enabled) {
        prefs(context).edit().putBoolean(KEY_ENABLED, enabled).apply();
        if (enabled) {
            scheduleWatchdog(context);
            startStepService(context);
        } else {
            cancelAlarms(context);
        }
    }

    public static boolean isEnabled(Context context) {
        return prefs(context).getBoolean(KEY_ENABLED, false);
    }

    /**
     * Starting a service that is already running only delivers another start command, so calling
     * this every watchdog cycle does not create a second instance.
     */
    public static void ensureRunning(Context context) {
        if (!isEnabled(context)) {
            return;
        }
        startStepService(context);
        scheduleWatchdog(context);
    }

    public static void scheduleRestartIfEnabled(Context context) {
        if (!isEnabled(context)) {
            return;
        }
        scheduleDelayedRestart(context);
        scheduleWatchdog(context);
    }

    /**
     * Exceptions are logged and swallowed, so a start that the platform refuses from the
     * background does not propagate to the calling receiver.
     */
    public static void startStepService(Context context) {
        try {
            Context appCtx = context.getApplicationContext();
            Intent intent = new Intent(appCtx, MyForegroundService.class);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                appCtx.startForegroundService(intent);
            } else {
                appCtx.startService(intent);
            }
        } catch (Exception e) {
            Log.e(TAG, "startStepService failed", e);
        }
    }

    private static void scheduleDelayedRestart(Context context) {
        Context appCtx = context.getApplicationContext();
        AlarmManager alarm = (AlarmManager) appCtx.getSystemService(Context.ALARM_SERVICE);
        if (alarm == null) {
            return;
        }
        PendingIntent pi = restartPendingIntent(appCtx);
        // elapsedRealtime keeps counting through sleep and ignores wall-clock changes.
        long trigger = SystemClock.elapsedRealtime() + RESTART_DELAY_MS;
        try {
            // Exact, idle-allowed wakeup alarms still fire in Doze, and a SecurityException where
            // exact alarms are not permitted lands in the catch.
            alarm.setExactAndAllowWhileIdle(AlarmManager.ELAPSED_REALTIME_WAKEUP, trigger, pi);
        } catch (Exception e) {
            Log.e(TAG, "scheduleDelayedRestart failed", e);
        }
    }

    // One-shot alarm; StepAlarmReceiver re-arms it through ensureRunning on each delivery.
    private static void scheduleWatchdog(Context context) {
        Context appCtx = context.getApplicationContext();
        AlarmManager alarm = (AlarmManager) appCtx.getSystemService(Context.ALARM_SERVICE);
        if (alarm == null) {
            return;
        }
        PendingIntent pi = watchdogPendingIntent(appCtx);
        // Rescheduling with an equal PendingIntent replaces the pending alarm, so repeated calls
        // push the deadline out rather than stacking alarms.
        long trigger = SystemClock.elapsedRealtime() + WATCHDOG_INTERVAL_MS;
        try {
            alarm.setExactAndAllowWhileIdle(AlarmManager.ELAPSED_REALTIME_WAKEUP, trigger, pi);
        } catch (Exception e) {
            Log.e(TAG, "scheduleWatchdog failed", e);
        }
    }

    private static void cancelAlarms(Context context) {
        Context appCtx = context.getApplicationContext();
        AlarmManager alarm = (AlarmManager) appCtx.getSystemService(Context.ALARM_SERVICE);
        if (alarm == null) {
            return;
        }
        // Rebuilding a PendingIntent with the same request code and action matches the scheduled
        // one, which is what cancel needs to find it.
        alarm.cancel(restartPendingIntent(appCtx));
        alarm.cancel(watchdogPendingIntent(appCtx));
    }

    private static PendingIntent restartPendingIntent(Context context) {
        Intent intent = new Intent(context, StepAlarmReceiver.class);
        intent.setAction(ACTION_RESTART);
        // FLAG_UPDATE_CURRENT reuses any existing PendingIntent for this code, and FLAG_IMMUTABLE
        // is required when targeting Android 12 and later.
        int flags = PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE;
        return PendingIntent.getBroadcast(context, ALARM_REQUEST_RESTART, intent, flags);
    }

    private static PendingIntent watchdogPendingIntent(Context context) {
        Intent intent = new Intent(context, StepAlarmReceiver.class);
        intent.setAction(ACTION_WATCHDOG);
        int flags = PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE;
        return PendingIntent.getBroadcast(context, ALARM_REQUEST_WATCHDOG, intent, flags);
    }

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
