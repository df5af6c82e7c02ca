package com.xs.smartlink;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;

import com.xs.formulas.FormulasPlugin;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import io.flutter.embedding.android.FlutterActivity;
import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.embedding.engine.dart.DartSide;

// Until MyApp and MainActivity compile: the manifest's application is replaced and the launcher's
// superclass is started; then drop @Config and use Start.launch().
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class StartTest {
    @Test
    public void startRegistersThePluginsAndTheirChannelsAnswer() throws Exception {
        FlutterEngine engine = Robolectric.buildActivity(FlutterActivity.class).setup().get().getFlutterEngine();
        assertTrue(engine.getPlugins().has(FormulasPlugin.class));
        DartSide.Answer info = engine.getDartExecutor().dart.call("com.xs.formulas/formulas", "getInfoStandard", DartSide.fromJson(new JSONObject("{\"algType\":3,\"algVersion\":\"\"}")));
        shadowOf(getMainLooper()).idle();
        assertEquals("success", info.kind);
        assertTrue(new JSONObject((String) info.value).getDouble("ageMax") > 0);
    }
}
