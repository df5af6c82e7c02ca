/*
 * Drives the "renletor" method channel from Dart through one mini program session. It sends an
 * unknown method, init, an open without an appid, an open with one and a base-path query, and
 * reads every answer after one idle. A sendNativeEvent from JS then reaches Dart on
 * com.renletor/basicMethodChannel, and Dart's reply goes back to JS. A Dart refresh is forwarded
 * to JS and closeUniMP ends the session, which JS also sees.
 */
package com.renletor.renletor;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.xs.smartlink.Start;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import io.dcloud.feature.sdk.DCUniMPSDK;
import io.flutter.embedding.engine.dart.DartSide;

/** S2: Dart opens and closes a mini program over the channel "renletor"; events pass both ways and every call answers. */
@RunWith(RobolectricTestRunner.class)
public class RenletorPluginTest {
    @Test
    public void dartOpensTheMiniProgramAndEventsPassBothWays() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        DartSide dart = Start.launch().getFlutterEngine().getDartExecutor().dart;
        List<Object> toDart = new CopyOnWriteArrayList<>();
        List<String> js = new CopyOnWriteArrayList<>();
        // List.add returns true, so the listener records [channel, args] and answers every call
        // with "done".
        dart.setListener((channel, method, args) -> toDart.add(List.of(channel, args)) ? "done" : null);

        // Before anything is open, refresh answers notImplemented; the refresh sent after the open
        // answers true.
        DartSide.Answer none = dart.call("renletor", "refresh", Map.of());
        DartSide.Answer init = dart.call("renletor", "initUniSDK", null);
        DartSide.Answer noApp = dart.call("renletor", "openUniApp", Map.of("redirectPath", "pages/index"));
        DartSide.Answer open = dart.call("renletor", "openUniApp", Map.of("appid", "__UNI__A1", "redirectPath", "pages/index", "token", "t1"));
        DartSide.Answer path = dart.call("renletor", "getAppBasePath", null);
        // Answers arrive only when the looper runs, so all five calls are checked after this one
        // idle.
        shadowOf(getMainLooper()).idle();
        assertEquals("notImplemented", none.kind);
        assertEquals("success", init.kind);
        assertEquals("error", noApp.kind); // no appid: the mini program did not open
        assertEquals("success", open.kind);
        assertTrue(String.valueOf(path.value).endsWith("/apps/"));
        // The successful open started an activity that carries the appid as an extra.
        Intent screen = shadowOf(app).getNextStartedActivity();
        assertEquals("__UNI__A1", screen.getStringExtra("appid"));

        DCUniMPSDK.getInstance().js(app, "{\"uni\":\"sendNativeEvent\",\"event\":\"pay\",\"args\":{\"id\":7}}", js::add);
        DartSide.Answer sent = dart.call("renletor", "refresh", Map.of("page", "home"));
        shadowOf(getMainLooper()).idle();
        // Exactly one message reached Dart, the JS pay event; the Dart refresh did not come back
        // to Dart.
        assertEquals(List.of(List.of("com.renletor/basicMethodChannel", Map.of("event", "pay", "args", Map.of("id", 7)))), toDart);
        assertEquals(true, sent.value);

        DartSide.Answer close = dart.call("renletor", "closeUniMP", null);
        shadowOf(getMainLooper()).idle();
        assertEquals("success", close.kind);
        // JS sees, in order, Dart's "done" reply to pay, the refresh arguments as JSON, and the
        // close naming the open appid.
        assertEquals(List.of("uni pay reply: done", "uni event refresh: {\"page\":\"home\"}", "uni close __UNI__A1"), js);
    }
}
