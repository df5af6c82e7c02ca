/*
 * Robolectric test of StepUtils' storage by day and by hour. It seeds the preferences as if
 * yesterday's counting had stopped at 500 steps with the counter at 500. It then walks the fake
 * sensor on the new day and across a counter reset, and reads the totals back through
 * MyForegroundService's daily and hourly queries.
 */
package com.xs.step;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import standin.phone.Phone;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class StepStorageTest {
    @Test
    public void stepsAreStoredByDayAndHourAcrossADayBoundaryAndASensorReset() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Phone.stepCounter();
        StepUtils.instance.init(app);
        // After the next steps, thisHour is the start of the current hour and midnight is the
        // start of today, both in local time, so midnight - hour is 23:00 yesterday.
        Calendar c = Calendar.getInstance();
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        long thisHour = c.getTimeInMillis();
        c.set(Calendar.HOUR_OF_DAY, 0);
        long midnight = c.getTimeInMillis(), hour = 3600_000L;
        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
        // midnight - 1 falls in yesterday, which gives yesterday's yyyy-MM-dd key.
        String yesterday = day.format(new Date(midnight - 1)), today = day.format(new Date());
        // as counting left it yesterday: 500 steps between 23:00 and 23:30, the counter then at 500
        StepUtils.instance.sharedPreferences.edit().putString("step_sp_record", "{\"" + yesterday + "\":500}")
                .putString("step_sp_hour", "{\"" + (midnight - hour) + "\":500}").putInt("step_sp_count", 0)
                .putLong("step_sp_time", midnight - hour / 2).commit();
        StepUtils.instance.setCallback(app, new MyStepEventCallback() {
            public void onStepsUpdated(int steps) {}
        });

        Phone.walk(1000); // the new day's first count: its baseline
        Phone.walk(40);
        Phone.reboot(); // the counter starts again from 0
        Phone.walk(25);

        JSONObject days = new JSONObject(MyForegroundService.fetchStep(app));
        assertEquals(2, days.length());
        assertEquals(500, days.getInt(yesterday));
        // 65 = 40 + 25. The first reading of 1000 only sets the baseline and the 40 after it
        // count. After the reboot, the counter's 25 from zero count in full rather than as a
        // difference from 1040.
        assertEquals(65, days.getInt(today));
        JSONArray both = new JSONArray().put(new JSONObject().put("recordTime", "" + (midnight - hour)).put("step", "500"))
                .put(new JSONObject().put("recordTime", "" + thisHour).put("step", "65"));
        // The range from midnight - hour to thisHour + 1 holds both hourly entries in time order,
        // with values as strings: yesterday's 23:00 bucket with 500 and this hour's with 65.
        assertEquals(both.toString(), MyForegroundService.fetchHourlySteps(app, midnight - hour, thisHour + 1));
        // Starting at midnight leaves out yesterday's bucket, so only this hour's entry remains.
        assertEquals(new JSONArray().put(both.get(1)).toString(), MyForegroundService.fetchHourlySteps(app, midnight, thisHour + hour));
    }
}
