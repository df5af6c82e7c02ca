/*
 * Holds the step-counter sensor registration and the "sp_step" preferences as an enum singleton.
 * init assigns sharedPreferences on every call, so it must run before setCallback or any
 * MyStepEventCallback method that reads preferences. setCallback restores the saved baseline if
 * the last event was today, replaces the previous listener and registers for TYPE_STEP_COUNTER.
 * destroy unregisters the current listener.
 */
package com.xs.step;

import android.content.Context;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorManager;

import java.util.Calendar;
import java.util.Date;

public enum StepUtils {
    instance;

    public SensorManager sensorManager;
    public void init(Context context) {
        sharedPreferences = context.getSharedPreferences("sp_step", Context.MODE_PRIVATE);
        // isInit only marks the first call; the preferences were already assigned above.
        if (isInit) return;
        isInit = true;
    }

    public SharedPreferences sharedPreferences;
    public MyStepEventCallback myStepEventCallback;
    public boolean isInit;

    public void setCallback(Context context,MyStepEventCallback callback) {
        //判断是否有缓存stepCounter
        long sdkSharedTime = sharedPreferences.getLong("step_sp_time",0);
        long currentTimeMillis = System.currentTimeMillis();
        //判断传感器缓存数据是否在当天
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(currentTimeMillis);
        // Hour 24 rolls over to next midnight. diff is the time from the last saved event to that
        // midnight, so 0 < diff < 24h means the event was today. Example: an event at 09:00 gives
        // 15h and is restored, while one at 23:00 yesterday gives 25h and is not.
        calendar.set(Calendar.HOUR_OF_DAY, 24);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        long diff = calendar.getTimeInMillis() - sdkSharedTime;
        if(diff > 0){
            if(diff < 24*3600*1000L){
                // A missing time of 0 gives a huge diff, so a saved count is only used together
                // with a time that is today.
                callback.lastCount = sharedPreferences.getInt("step_sp_count",0);
                Date now = new Date(sdkSharedTime);
                Calendar calendar1 = Calendar.getInstance();
                calendar1.setTime(now);
                calendar1.set(Calendar.HOUR_OF_DAY, 0);
                calendar1.set(Calendar.MINUTE, 0);
                calendar1.set(Calendar.SECOND, 0);
                calendar1.set(Calendar.MILLISECOND, 0);
                callback.dayStartMillis = calendar1.getTimeInMillis();
            }
        }
        // Removing the old listener stops repeated calls, one per onStartCommand, from stacking
        // registrations.
        if (sensorManager != null && myStepEventCallback != null) {
            sensorManager.unregisterListener(myStepEventCallback);
        }
        this.myStepEventCallback = callback;
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        Sensor stepCounterSensor = sensorManager.getDefaultSensor(Sensor.TYPE_STEP_COUNTER);
        // The fourth argument is the maximum report latency, which lets the sensor batch events.
        sensorManager.registerListener(myStepEventCallback,stepCounterSensor,SensorManager.SENSOR_DELAY_NORMAL,SensorManager.SENSOR_DELAY_GAME);
    }

    public void destroy() {
        sensorManager.unregisterListener(myStepEventCallback);
    }

}
