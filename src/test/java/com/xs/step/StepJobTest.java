/*
 * Robolectric test of step counting end to end through Bridges. It starts the step job, walks the
 * fake phone's step sensor, reads the daily and hourly totals, and stops the job. It then repeats
 * the same four calls through u instead of f, so that the second run also checks that steps walked
 * while stopped are kept.
 */
package com.xs.step;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;

import com.xs.smartlink.Bridges;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.Date;

import standin.phone.Phone;

@RunWith(RobolectricTestRunner.class)
public class StepJobTest {
    @Test
    public void stepsAreCountedStoredAndReturnedThroughBothBridges() throws Exception {
        shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACTIVITY_RECOGNITION, Manifest.permission.POST_NOTIFICATIONS);
        Phone.stepCounter();
        Bridges b = new Bridges();
        String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        long now = System.currentTimeMillis();

        assertEquals("true", b.f("startStep", "{}"));
        // Bridges.idle(100) gives the started job time to run before any steps are walked.
        Bridges.idle(100);
        Phone.walk(120);
        assertEquals(120, new JSONObject((String) b.f("fetchStep", "{}")).getInt(today));
        // The hourly query spans from an hour ago to a minute ahead, so the current hour's bucket
        // is the last element and holds all 120 steps.
        JSONArray hours = new JSONArray((String) b.f("appleStepCount", "{\"startTime\":" + (now - 3600_000) + ",\"endTime\":" + (now + 60_000) + "}"));
        assertEquals("120", hours.getJSONObject(hours.length() - 1).getString("step"));
        assertEquals("0", b.f("stopStep", "{}"));

        Phone.walk(30); // counted by the sensor while no service listens
        assertEquals("true", b.u("startStep", "{}", 1).get(0));
        Bridges.idle(100);
        Phone.walk(10);
        // 160 = 120 from the first run + 30 walked while stopped + 10 after the restart. Steps the
        // sensor counted while nothing listened still count towards today.
        assertEquals(160, new JSONObject(b.u("fetchStep", "{}", 1).get(0)).getInt(today));
        assertEquals("0", b.u("stopStep", "{}", 1).get(0));
    }
}
