/*
 * Exercises the Huawei Health Kit features through both the Flutter channel and the mini program's
 * syncFunc. start launches the app with a listener that files each onCallback answer by
 * callbackId. f sends a Flutter event with a fresh id and u sends a uni event. Both poll the main
 * looper for about a second and can run a meanwhile action once, after about 20 rounds.
 * healthAppAllows is that action for consent screens. The tests cover availability and
 * authorisation, writing a weight and reading steps and workouts back, and failures reported while
 * consent is cancelled.
 */
package com.example.xs_flutter_lib.calrania;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;

import com.huawei.hms.hihealth.HealthApp;
import com.huawei.hms.hihealth.HuaweiHiHealth;
import com.huawei.hms.hihealth.data.DataType;
import com.huawei.hms.hihealth.data.Field;
import com.huawei.hms.hihealth.data.SamplePoint;
import com.huawei.hms.hihealth.options.ReadOptions;
import com.xs.smartlink.Start;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import io.dcloud.PandoraEntryActivity;
import io.dcloud.feature.sdk.DCUniMPSDK;
import io.flutter.embedding.engine.dart.DartSide;

/** Huawei Health (X1) on both bridges, against the Health Kit stand-in. */
@RunWith(RobolectricTestRunner.class)
public class HuaweiTest {
    /**
     * The scopes granted through the Flutter bridge; the mini program's request later grants only
     * the first two.
     */
    static final String SCOPES = "[\"HEALTHKIT_HEIGHTWEIGHT_WRITE\",\"HEALTHKIT_STEP_READ\",\"HEALTHKIT_ACTIVITY_RECORD_READ\"]";
    final Application app = RuntimeEnvironment.getApplication();
    /**
     * The listener returns the result of put: null for calls without a callbackId, otherwise any
     * earlier data for that id.
     */
    final Map<Object, Object> dartGot = new ConcurrentHashMap<>();
    /**
     * Receives callback lines from u's JS listener, already cut down to the text after the first
     * ": ".
     */
    final LinkedBlockingQueue<String> jsGot = new LinkedBlockingQueue<>();
    DartSide dart;
    /**
     * Last callback id used; f pre-increments it, so the first call of each test gets id 1.
     */
    int id;

    @Before
    public void start() throws Exception {
        dart = Start.launch().getFlutterEngine().getDartExecutor().dart;
        dart.setListener((channel, method, args) -> ((Map<?, ?>) args).get("callbackId") == null ? null
                : dartGot.put(((Map<?, ?>) args).get("callbackId"), ((Map<?, ?>) args).get("data")));
        Thread.sleep(100); // the uni bridge's threads make their handlers as they start
    }

    /** Dart: receiveFlutterEvent; the onCallback answer, or null. */
    Object f(String event, String data, Runnable meanwhile) throws Exception {
        int n = ++id;
        dart.call("xs_flutter_lib", "receiveFlutterEvent", DartSide.fromJson(new JSONObject("{\"event\":\"" + event + "\",\"data\":" + data + ",\"callbackId\":" + n + "}")));
        // At most 100 rounds of idling plus a 10 ms sleep; meanwhile runs once, at round 20, only
        // if no answer has come by then.
        for (int i = 0; i < 100 && !dartGot.containsKey(n); i++) {
            shadowOf(getMainLooper()).idle();
            Thread.sleep(10);
            if (i == 20 && meanwhile != null) meanwhile.run();
        }
        // Null when no answer arrived within the loop.
        return dartGot.get(n);
    }

    Object f(String event, String data) throws Exception {
        return f(event, data, null);
    }

    /** The mini program: SsModule.syncFunc {event, args}; its callback, or null. */
    String u(String event, String args, Runnable meanwhile) throws Exception {
        DCUniMPSDK.getInstance().js(app, "{\"uni\":\"syncFunc\",\"args\":{\"event\":\"" + event + "\",\"args\":" + args + "}}", s -> {
            // Only lines containing " callback" count; for a line such as "x callback: true" the
            // queue gets "true".
            if (s.contains(" callback")) jsGot.add(s.substring(s.indexOf(": ") + 2));
        });
        for (int i = 0; i < 100; i++) {
            shadowOf(getMainLooper()).idle();
            // poll waits up to 10 ms per round, so the loop gives up after about a second and
            // returns null.
            String s = jsGot.poll(10, TimeUnit.MILLISECONDS);
            if (s != null) return s;
            if (i == 20 && meanwhile != null) meanwhile.run();
        }
        return null;
    }

    /** The system starts the screen the app asked for; the Health app's screen it starts grants and answers. */
    Runnable healthAppAllows(Class<? extends Activity> screen) {
        return () -> {
            // Takes the oldest activity the app started and checks that it is exactly the expected
            // screen class.
            Intent started = shadowOf(app).getNextStartedActivity();
            assertEquals(screen.getName(), started.getComponent().getClassName());
            try {
                // Runs that screen with the started intent; the checked ClassNotFoundException is
                // rethrown as AssertionError because Runnable.run cannot throw checked exceptions.
                Start.screen(screen, started);
            } catch (ClassNotFoundException e) {
                throw new AssertionError(e);
            }
        };
    }

    @Test
    public void authorisationRoundTripOnBothBridges() throws Exception {
        // Before the manufacturer is set and com.huawei.health is installed the answer is false;
        // after both, the same query answers true.
        assertEquals("false", f("isHealthKitAvailable", "{}")); // not a Huawei phone
        ShadowBuild.setManufacturer("HUAWEI");
        PackageInfo health = new PackageInfo();
        health.packageName = "com.huawei.health";
        shadowOf(app.getPackageManager()).installPackage(health);
        assertEquals("true", f("isHealthKitAvailable", "{}"));
        assertEquals("true", f("isSupportHw", "{}"));
        // Cancelling first leaves no authorisation, so the check answers false and the scope list
        // is empty.
        assertEquals("true", f("cancelAuthorization", "{}"));
        assertEquals("false", f("checkHWAuthorization", "{}"));
        assertEquals("[]", f("getHwScopes", "{}"));
        // requestHwScope answers only after the consent screen runs, which healthAppAllows does
        // during f's polling.
        assertEquals(SCOPES, f("requestHwScope", "{}", healthAppAllows(HuaweiActivity.class)));
        assertEquals("true", f("checkHWAuthorization", "{}"));
        assertEquals(SCOPES, f("getHwScopes", "{}"));

        assertEquals("true", u("cancelAuthorization", "{}", null));
        Robolectric.buildActivity(PandoraEntryActivity.class).setup(); // the mini program's screen
        // The mini program requests through a different HuaweiActivity class and is granted only
        // weight writing and step reading.
        assertEquals("[\"HEALTHKIT_HEIGHTWEIGHT_WRITE\",\"HEALTHKIT_STEP_READ\"]",
                u("requestHwScope", "{}", healthAppAllows(com.renletor.renletor.calrania.HuaweiActivity.class)));
        assertEquals("true", u("checkHWAuthorization", "{}", null));
    }

    @Test
    public void insertedAndRecordedDataReadBack() throws Exception {
        f("requestHwScope", "{}", healthAppAllows(HuaweiActivity.class));
        Calendar c = Calendar.getInstance();
        // clear zeroes every field, so day is local midnight; hour adds 7 × 3,600,000 = 25,200,000
        // ms, seven hours later.
        c.clear();
        c.set(2024, Calendar.JUNE, 10);
        long day = c.getTimeInMillis(), hour = day + 7 * 3600_000L;
        // healthData is a JSON string inside JSON, which is why its quotes are escaped twice.
        assertEquals("true", f("huaweiInsert", "{\"healthData\":\"{\\\"bodyWeight\\\":70.5,\\\"bmi\\\":22.1}\",\"time\":" + hour + "}"));
        // The two step samples land 5 and 40 minutes after hour, so both fall in the same hour;
        // the workout spans exactly that hour.
        HealthApp.script(new JSONObject().put("steps", 1200).put("at", hour + 300_000));
        HealthApp.script(new JSONObject().put("steps", 800).put("at", hour + 2400_000));
        HealthApp.script(new JSONObject().put("workout", "running").put("from", hour).put("to", hour + 3600_000).put("calories", 250.5));

        // The range runs from midnight to 86,399,000 ms later, the last second of the same day.
        String range = "{\"startTime\":" + day + ",\"endTime\":" + (day + 86399_000L) + "}";
        // Both step samples fall in the hour starting at hour, so there is one entry of 1200 + 800
        // = 2000 with that hour as recordTime.
        assertEquals("[{\"recordTime\":\"" + hour + "\",\"step\":\"2000\"}]", f("readHwStep", range));
        // The daily sum is keyed at midnight and reports calories 0.0, although the workout
        // carried 250.5 calories.
        assertEquals("[{\"recordTime\":\"" + day + "\",\"step\":\"2000\",\"calories\":\"0.0\"}]", f("readHwDailySummation", range));
        assertEquals("[{\"startTime\":\"" + hour + "\",\"endTime\":\"" + (hour + 3600_000) + "\",\"calories\":\"250.5\",\"type\":\"3\"}]", f("readHwSportRecord", range));
        // The mini program passes days as yyyyMMdd numbers and receives a map from the formatted
        // day to its step total.
        assertEquals("{\"2024-06-10\":2000}", u("readHwStep", "{\"startTime\":20240610,\"endTime\":20240610}", null));

        // another reader allowed to read weights finds the inserted one
        Robolectric.buildActivity(HealthApp.class, HuaweiHiHealth.getSettingController(app)
                .requestAuthorizationIntent(new String[]{"https://www.huawei.com/healthkit/heightweight.read"}, false)).setup();
        List<SamplePoint> weights = new ArrayList<>();
        // The time range starts and ends at hour, so only a sample at exactly the insert time
        // matches.
        HuaweiHiHealth.getDataController(app).read(new ReadOptions.Builder().setTimeRange(hour, hour, TimeUnit.MILLISECONDS)
                .read(DataType.DT_INSTANTANEOUS_BODY_WEIGHT).build()).addOnSuccessListener(r -> weights.addAll(r.getSampleSets().get(0).getSamplePoints()));
        // Idling delivers the success listener, which fills weights before the asserts.
        shadowOf(getMainLooper()).idle();
        assertEquals(1, weights.size());
        assertEquals(70.5, weights.get(0).getFieldValue(Field.FIELD_BODY_WEIGHT).asDoubleValue(), 0);
        assertEquals(22.1, weights.get(0).getFieldValue(Field.FIELD_BMI).asDoubleValue(), 0);
    }

    @Test
    public void failureWithoutConsentIsAnsweredThroughTheFailureListeners() throws Exception {
        assertEquals("true", u("cancelAuthorization", "{}", null));
        // Without consent the insert still answers true; the failure only shows in the log checked
        // below.
        assertEquals("true", u("huaweiInsert", "{\"healthData\":\"{\\\"bodyWeight\\\":70.5}\",\"time\":1718000000000}", null));
        assertEquals("{}", u("readHwStep", "{\"startTime\":20240610,\"endTime\":20240610}", null));
        // The failure listener logs under tag HuaweiUtils and names the write scope that was
        // missing.
        assertTrue(ShadowLog.getLogsForTag("HuaweiUtils").stream().anyMatch(l ->
                l.msg.equals("onFailure: scope not granted: https://www.huawei.com/healthkit/heightweight.write")));
    }
}
