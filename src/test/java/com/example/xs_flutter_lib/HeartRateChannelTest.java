/*
 * Checks that a heart-rate measurement started from either bridge reads the pulse from camera
 * frames. Camera permission is granted and FingerCamera is installed with 84 before the engine
 * launches. The test then sends startHeartRate on xs_flutter_lib and polls until callback 1
 * reports state 2, then stops and checks the rate. Then it starts the same job through
 * DCUniMPSDK's syncFunc and checks the first keepAlive line.
 */
package com.example.xs_flutter_lib;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import com.xs.smartlink.Start;
import io.dcloud.feature.sdk.DCUniMPSDK;
import io.flutter.embedding.engine.dart.DartSide;
import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Predicate;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import standin.camera.FingerCamera;

@RunWith(RobolectricTestRunner.class)
public class HeartRateChannelTest {
    /**
     * Advances the main looper by ms of virtual time and also sleeps that long in real time, so
     * work posted to the looper and work on other threads both get time to progress.
     */
    private static void idle(int ms) throws InterruptedException {
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(ms));
        Thread.sleep(ms);
    }

    @Test
    public void startHeartRateMeasuresTheFingersPulseFromCameraFrames() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        FingerCamera.install(app, 84);
        DartSide dart = Start.launch().getFlutterEngine().getDartExecutor().dart;
        AtomicReference<String> last = new AtomicReference<>();
        dart.setListener((channel, method, args) -> {
            Map<?, ?> m = (Map<?, ?>) args;
            // Only answers for callbackId 1 are kept, and each one overwrites the last, so the
            // polling loop always tests the newest state.
            if ("onCallback".equals(method) && m.get("callbackId").equals(1)) last.set((String) m.get("data"));
            return null;
        });
        dart.call("xs_flutter_lib", "receiveFlutterEvent", DartSide.fromJson(new JSONObject("{\"event\":\"startHeartRate\",\"data\":{\"seconds\":20},\"callbackId\":1}")));
        // Waits at most 150 rounds of 100 ms, about 15 s; if state 2 never arrives the loop just
        // ends and the assertions below fail.
        for (int i = 0; i < 150 && (last.get() == null || new JSONObject(last.get()).getInt("state") != 2); i++) idle(100);
        dart.call("xs_flutter_lib", "receiveFlutterEvent", DartSide.fromJson(new JSONObject("{\"event\":\"stopHeartRate\",\"data\":{},\"callbackId\":2}")));
        idle(100);
        JSONObject beat = new JSONObject(last.get());
        assertEquals(2, beat.getInt("state"));
        // The delta of 3 accepts any reported rate from 81 to 87 for the 84 that FingerCamera was
        // installed with.
        assertEquals(84, beat.getInt("heartRate"), 3);

        // the mini program's bridge drives the same analyzer: the finger is seen at once
        List<String> uni = new CopyOnWriteArrayList<>();
        // Picks out the keepAlive callback lines among everything the mini program's bridge sends
        // back.
        Predicate<String> beatLine = s -> s.contains("callback(keepAlive)");
        DCUniMPSDK.getInstance().js(app, "{\"uni\":\"syncFunc\",\"args\":{\"event\":\"startHeartRate\",\"args\":{\"seconds\":5}}}", uni::add);
        // Up to 50 rounds of 100 ms, about 5 s, until at least one keepAlive line has arrived.
        for (int i = 0; i < 50 && uni.stream().noneMatch(beatLine); i++) idle(100);
        DCUniMPSDK.getInstance().js(app, "{\"uni\":\"syncFunc\",\"args\":{\"event\":\"stopHeartRate\",\"args\":{}}}", s -> {});
        idle(100);
        // findFirst takes the earliest keepAlive line, so state 1 must already be in the first
        // report; the whole list is the failure message.
        assertTrue(uni.toString(), uni.stream().filter(beatLine).findFirst().get().contains("\"state\":1"));
    }
}
