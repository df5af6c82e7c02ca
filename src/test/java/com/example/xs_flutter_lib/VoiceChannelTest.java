/*
 * Checks spoken output on both bridges and speech recording on the Flutter bridge. The mini
 * program part resets the TextToSpeechHelper singleton so it binds to this app, then checks
 * playVoice and stopVoice against Robolectric's ShadowTextToSpeech. The Flutter part installs a
 * listener that files each onCallback answer under its id, and send then issues openVoice,
 * playVoice, stopVoice, startSpeech and stopSpeech in that order. Each call waits for its own
 * answer before the next one goes out. The last answer is a file path whose length is checked.
 */
package com.example.xs_flutter_lib;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import com.drarebex.heartrate.TextToSpeechHelper;
import com.xs.smartlink.Start;
import io.dcloud.feature.sdk.DCUniMPSDK;
import io.flutter.embedding.engine.dart.DartSide;
import java.io.File;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class VoiceChannelTest {
    /**
     * Maps callbackId to the data of its onCallback answer; written by the Dart listener and read
     * by send.
     */
    private final Map<Integer, Object> replies = new HashMap<>();
    private DartSide dart;

    /**
     * Polls up to 500 times, each step idling 10 ms of looper time and sleeping 10 ms, about 5 s
     * in all; on timeout it returns quietly and leaves the failure to the caller's assertion.
     */
    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(10);
        }
    }

    /**
     * The event name and data are spliced into the JSON text as they are, so data must already be
     * valid JSON such as "{}". The result is null if no answer came within await's limit.
     */
    private Object send(int id, String event, String data) throws Exception {
        dart.call("xs_flutter_lib", "receiveFlutterEvent", DartSide.fromJson(new JSONObject("{\"event\":\"" + event + "\",\"data\":" + data + ",\"callbackId\":" + id + "}")));
        await(() -> replies.containsKey(id));
        return replies.get(id);
    }

    @Test
    public void voiceIsSpokenAndSpeechIsRecordedToAFile() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        dart = Start.launch().getFlutterEngine().getDartExecutor().dart;
        // the mini program's bridge speaks through TextToSpeechHelper, made at app start (one left
        // by an earlier test in this JVM is dropped so that this app's engine binds to it)
        ReflectionHelpers.setStaticField(TextToSpeechHelper.class, "instance", null);
        TextToSpeechHelper.Companion.getInstance(app);
        // Runs what the helper posted to the main looper before the newest TextToSpeech instance
        // is looked up.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
        ShadowTextToSpeech helper = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance());
        DCUniMPSDK.getInstance().js(app, "{\"uni\":\"syncFunc\",\"args\":{\"event\":\"playVoice\",\"args\":{\"content\":\"你好\"}}}", s -> {});
        // Speaking is asynchronous, so the test waits until the shadow records the text.
        await(() -> "你好".equals(helper.getLastSpokenText()));
        assertEquals("你好", helper.getLastSpokenText());
        DCUniMPSDK.getInstance().js(app, "{\"uni\":\"syncFunc\",\"args\":{\"event\":\"stopVoice\",\"args\":{}}}", s -> {});
        await(helper::isStopped);
        assertTrue(helper.isStopped());
        // the Flutter bridge speaks and records through VoiceManager
        dart.setListener((channel, method, args) -> {
            Map<?, ?> m = (Map<?, ?>) args;
            if ("onCallback".equals(method)) replies.put((Integer) m.get("callbackId"), m.get("data"));
            return null;
        });
        assertEquals("0", send(1, "openVoice", "{}"));
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100)); // the engine binds
        assertEquals("0", send(2, "playVoice", "{\"content\":\"体重 60 公斤\"}"));
        // The shadow is fetched again instead of reusing helper, since it must be the newest
        // TextToSpeech instance, the one in use after openVoice.
        ShadowTextToSpeech tts = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance());
        assertEquals("体重 60 公斤", tts.getLastSpokenText());
        assertEquals("0", send(3, "stopVoice", "{}"));
        assertTrue(tts.isStopped());
        assertEquals("0", send(4, "startSpeech", "{}"));
        // Recording runs for 300 ms of real time before it is stopped, so the file below must have
        // received more than 3200 bytes in that window.
        Thread.sleep(300);
        // The stopSpeech answer is cast to String and used as the path of the recorded file.
        File pcm = new File((String) send(5, "stopSpeech", "{}"));
        assertTrue(pcm.length() > 3200);
    }
}
