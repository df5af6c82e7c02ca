/*
 * Runs as a foreground service that shows today's step count in a notification and offers static
 * readers of the stored step data. onStartCommand creates the channel and initialises StepUtils'
 * preferences. It then builds the notification from today's stored count, calls startForeground
 * and registers the static stepListener through StepUtils.setCallback. Each sensor update then
 * flows through stepListener to updateNotification and on to any external callback set with
 * setCallback. The static notificationBuilder and notificationManager are shared by the instance
 * and the static listener. stopService stores an OnServiceCallback that onDestroy calls after step
 * counting stops.
 */
package com.xs.step;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.xs.smartlink.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class MyForegroundService extends Service {

    private static final String TAG = "MyForegroundService";

    public static void setCallback(MyStepEventCallback myStepEventCallback) {
        // The external callback is told about each update, with today's total, after the
        // notification has been refreshed.
        MyForegroundService.myStepEventCallback = myStepEventCallback;
    }

    private static MyStepEventCallback myStepEventCallback;

    private static OnServiceCallback serviceCallback;

    public static void stopService(Context context,OnServiceCallback tempServiceCallback){
        // The callback is stored before the stop request, so it is already set when the system
        // calls onDestroy.
        serviceCallback = tempServiceCallback;
        Intent serviceIntent = new Intent(context, MyForegroundService.class);
        context.stopService(serviceIntent);
    }

    public static String fetchStep(Context context) {
        // init is needed first so that StepUtils' preferences exist; the result maps "yyyy-MM-dd"
        // dates to that day's total.
        StepUtils.instance.init(context);
        return stepListener.gson.toJson(stepListener.getStepRecords());
    }

    /** 每小时步数（小时起点落在 start 所在小时到 end 之前）：[{recordTime:"小时起点ms", step:"步数"}]，按时间升序 */
    public static String fetchHourlySteps(Context context, long start, long end) {
        StepUtils.instance.init(context);
        List<Map<String, String>> list = new ArrayList<>();
        for (Map.Entry<String, Integer> e : stepListener.getHourRecords().entrySet()) {
            long hour = Long.parseLong(e.getKey());
            // An hour is kept if its one-hour span overlaps [start, end) and it has steps. With
            // start at 10:30, the 10:00 hour is kept because it ends at 11:00.
            if (hour + 3600 * 1000L > start && hour < end && e.getValue() > 0) {
                Map<String, String> item = new LinkedHashMap<>();
                item.put("recordTime", e.getKey());
                item.put("step", e.getValue().toString());
                list.add(item);
            }
        }
        // HashMap iteration order is unspecified, so the entries are sorted by their numeric
        // millisecond key.
        list.sort((a, b) -> Long.compare(Long.parseLong(a.get("recordTime")), Long.parseLong(b.get("recordTime"))));
        return stepListener.gson.toJson(list);
    }

    private static NotificationCompat.Builder notificationBuilder;

    private final static String CHANNEL_ID = "ForegroundServiceChannel";

    private static NotificationManager notificationManager;

    /**
     * Because this listener is static, its baseline fields last across service restarts within the
     * same process.
     */
    private static MyStepEventCallback stepListener = new MyStepEventCallback() {
        @Override
        public void onStepsUpdated(int steps) {
            Log.i(MyForegroundService.TAG, "onStep: updateNotification");
            updateNotification(steps + "步", "今日总步数");
            if (myStepEventCallback != null) {
                myStepEventCallback.onStepsUpdated(steps);
            }
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        StepUtils.instance.destroy();
        if (serviceCallback != null) {
            serviceCallback.onDestroy();
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // The channel must exist before the notification is posted on Android O and later, and
        // init must run before the preferences are read.
        createNotificationChannel();
        StepUtils.instance.init(this);

        // 读取今日已记录的步数
        String today = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date());
        HashMap<String, Integer> stepRecords = stepListener.getStepRecords();
        // Uses the same "yyyy-MM-dd" key that MyStepEventCallback writes; a day with no entry
        // shows 0.
        int stepsNum = stepRecords.get(today) == null ? 0 : stepRecords.get(today).intValue();
        notificationBuilder = new NotificationCompat.Builder(this, CHANNEL_ID)
                .setContentTitle(stepsNum + "步")
                .setContentText("今日总步数")
                .setSmallIcon(R.drawable.icon)
                .setPriority(NotificationCompat.PRIORITY_DEFAULT);

        Notification notification = notificationBuilder.build();
        // Id 1 is the same id that updateNotification uses, so each update replaces this
        // notification.
        startForeground(1, notification);

        // setCallback may restore today's baseline from preferences before it registers the
        // listener.
        StepUtils.instance.setCallback(this, stepListener);

        // The system does not restart the service by itself after killing it.
        return START_NOT_STICKY;
    }


    private void createNotificationChannel() {
        // The manager is stored statically so that the static updateNotification can post to it.
        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel serviceChannel = new NotificationChannel(
                    CHANNEL_ID,
                    "Foreground Service Channel",
                    NotificationManager.IMPORTANCE_LOW
            );

            notificationManager.createNotificationChannel(serviceChannel);
        }
    }

    private static void updateNotification(String title, String content) {
        // Nothing happens until onStartCommand has built the builder, so early sensor events only
        // reach the external callback.
        if (notificationBuilder != null) {
            notificationBuilder.setContentTitle(title);
            notificationBuilder.setContentText(content);
            notificationBuilder.setSmallIcon(R.drawable.icon);
            notificationBuilder.setPriority(NotificationCompat.PRIORITY_DEFAULT);

            Notification notification = notificationBuilder.build();

            if (notificationManager != null) {
                notificationManager.notify(1, notification);
            }
        }
    }

}
