/*
 * Launches the app's Flutter activity under Robolectric, checks that each of the six listed
 * plugins is registered on its engine, then acts as the Dart side, calling methods on two channels
 * and recording every message the Java side sends back. Direct method calls answer at once. The
 * receiveFlutterEvent call answers true straight away and sends its real result later as an
 * onCallback message, so the main looper is pumped until that message arrives before the answers
 * are checked.
 */
package com.xs.smartlink;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.example.xs_flutter_lib.XsFlutterLibPlugin;
import com.renletor.renletor.RenletorPlugin;
import com.xs.flutter_dfu_library.FlutterDfuLibraryPlugin;
import com.xs.formulas.FormulasPlugin;
import com.xs.smartlink.ads.GdtAdsPlugin;
import com.xs.smartlink.service.ForegroundServicePlugin;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.embedding.engine.dart.DartSide;
import io.flutter.embedding.engine.plugins.FlutterPlugin;

/** S1: the program's start registers every plugin, and the channels answer the Dart side. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Test
    public void startRegistersEveryPluginAndTheChannelsAnswer() throws Exception {
        FlutterEngine engine = Start.launch().getFlutterEngine();
        // The plugin class name is the assertion message, so a failure names the plugin that is
        // missing.
        for (Class<? extends FlutterPlugin> p : List.of(XsFlutterLibPlugin.class, FormulasPlugin.class, FlutterDfuLibraryPlugin.class,
                RenletorPlugin.class, GdtAdsPlugin.class, ForegroundServicePlugin.class))
            assertTrue(p.getName(), engine.getPlugins().has(p));
        DartSide dart = engine.getDartExecutor().dart;
        // A concurrent list, so the polling loop below can read it while the listener adds to it.
        List<Object> toDart = new CopyOnWriteArrayList<>();
        // Each outgoing message is stored as a [channel, method, args] triple, so the final check
        // can compare the whole exchange at once.
        dart.setListener((channel, method, args) -> toDart.add(List.of(channel, method, args)));

        DartSide.Answer info = dart.call("com.xs.formulas/formulas", "getInfoStandard", DartSide.fromJson(new JSONObject("{\"algType\":3,\"algVersion\":\"\"}")));
        DartSide.Answer version = dart.call("xs_flutter_lib", "getPlatformVersion", null);
        // An unknown method must come back as notImplemented rather than an error or silence.
        DartSide.Answer unknown = dart.call("xs_flutter_lib", "noSuchMethod", null);
        DartSide.Answer sent = dart.call("xs_flutter_lib", "receiveFlutterEvent", Map.of("event", "getLibVersion", "data", Map.of(), "callbackId", 7));
        // Pumps at most 200 rounds of looper idle plus 10 ms of real sleep, about 2 s, and stops
        // as soon as the first message reaches the listener.
        for (int i = 0; i < 200 && toDart.isEmpty(); i++) {
            shadowOf(getMainLooper()).idle();
            Thread.sleep(10);
        }

        assertTrue(new JSONObject((String) info.value).getDouble("ageMax") > 0);
        assertEquals("success", version.kind);
        assertEquals("notImplemented", unknown.kind);
        assertEquals(true, sent.value);
        // Exactly one message came back. It is onCallback carrying the same callbackId 7, the
        // version as data and isPersistent false.
        assertEquals(List.of(List.of("xs_flutter_lib", "onCallback", Map.of("callbackId", 7, "data", "v1.5.12", "isPersistent", false))), toDart);
    }
}
