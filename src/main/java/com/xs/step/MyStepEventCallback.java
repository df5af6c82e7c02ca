/*
 * Turns the cumulative TYPE_STEP_COUNTER reading into per-day and per-hour step counts, stored in
 * StepUtils.instance.sharedPreferences. lastCount is the sensor total taken as the day's baseline,
 * so today's steps equal sensorTotal − lastCount. The keys are step_sp_count for the baseline,
 * step_sp_record for the JSON date map, step_sp_hour for the JSON hour map and step_sp_time for
 * the last event time. StepUtils.setCallback seeds lastCount and dayStartMillis from these keys.
 * StepUtils.instance.init must run before any method here reads preferences.
 */
package com.xs.step;

import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

public abstract class MyStepEventCallback implements SensorEventListener {
    /**
     * -1 means no baseline yet, so the next sensor event sets one instead of counting steps.
     */
    public int lastCount = -1;
    /**
     * Midnight of the day the baseline belongs to; events 24 hours or more after it start a new
     * baseline.
     */
    public long dayStartMillis = 0L;

    public Gson gson = new Gson();

    public abstract void onStepsUpdated(int steps);

    public long lastUpdateTime = 0L;

    public final void resetBaseline(int baseline) {
        this.lastCount = baseline;
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        this.dayStartMillis = calendar.getTimeInMillis();
        // The baseline is saved so that a later setCallback on the same day can restore it.
        StepUtils.instance.sharedPreferences.edit().putInt("step_sp_count",baseline).apply();
    }
    public final HashMap<String, Integer> getStepRecords() {
        String stringPreference = StepUtils.instance.sharedPreferences.getString("step_sp_record", null);
        if (stringPreference != null) {
            Type type = new TypeToken<HashMap<String, Integer>>() {
            }.getType();
            // Parses the stored JSON date map; with nothing stored, an empty map is returned.
            return gson.fromJson(stringPreference, type);
        }
        return new HashMap<>();
    }

    /** 按小时记录的步数：小时起点(ms) -> 步数 */
    public final HashMap<String, Integer> getHourRecords() {
        String s = StepUtils.instance.sharedPreferences.getString("step_sp_hour", null);
        // Keys are hour-start milliseconds as strings; with nothing stored, an empty map is
        // returned.
        return s == null ? new HashMap<>() : gson.fromJson(s, new TypeToken<HashMap<String, Integer>>() {}.getType());
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        if (event.sensor.getType()==Sensor.TYPE_STEP_COUNTER){
            int sensorTotal  = (int) event.values[0];
            Log.i("XsStep", "onSensorChanged: " + sensorTotal);
            //判断是否当天 ，是否init
            long newUpdateTime = System.currentTimeMillis();
            long timeDiff = newUpdateTime - this.dayStartMillis;

            // Example: with lastCount 1000 and a sensor reading of 1500, diff is 500, which is
            // today's total.
            if(this.lastCount != -1 && timeDiff < 24 * 3600 * 1000 ){
                int diff = sensorTotal - lastCount;
                HashMap<String, Integer> stepRecords = getStepRecords();
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
                Integer before = stepRecords.get(sdf.format(new Date()));
                //防止重启设备传感器清零情况
                if(diff < 0){
                    //重启后传感器从0计，接着今日已记步数
                    resetBaseline(before == null ? 0 : -before);
                }else {
                    stepRecords.put(sdf.format(new Date()), diff);
                    String json = gson.toJson(stepRecords);
                    SharedPreferences.Editor editor = StepUtils.instance.sharedPreferences.edit();
                    editor.putString("step_sp_record",json);
                    //按小时累加本次新增步数（键为该小时起点毫秒）
                    HashMap<String, Integer> hourRecords = getHourRecords();
                    Calendar hourStart = Calendar.getInstance();
                    hourStart.setTimeInMillis(newUpdateTime);
                    hourStart.set(Calendar.MINUTE, 0);
                    hourStart.set(Calendar.SECOND, 0);
                    hourStart.set(Calendar.MILLISECOND, 0);
                    String hour = String.valueOf(hourStart.getTimeInMillis());
                    Integer inHour = hourRecords.get(hour);
                    // Only the new steps are added to the hour: with before 500 and diff 530, the
                    // current hour gains 30.
                    hourRecords.put(hour, (inHour == null ? 0 : inHour) + diff - (before == null ? 0 : before));
                    editor.putString("step_sp_hour", gson.toJson(hourRecords));
                    editor.apply();
                    // Subclasses receive today's running total, not the increment.
                    onStepsUpdated(diff);
                }
            }else{
                // Covers the first event and a new day: the current total becomes the baseline,
                // and no steps are recorded for this event.
                resetBaseline(sensorTotal);
            }
            this.lastUpdateTime = System.currentTimeMillis();
            // StepUtils.setCallback reads this time to decide whether the saved baseline is from
            // today.
            StepUtils.instance.sharedPreferences.edit().putLong("step_sp_time",lastUpdateTime).apply();
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {}
}
