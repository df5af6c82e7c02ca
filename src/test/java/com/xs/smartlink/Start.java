package com.xs.smartlink;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;

import io.flutter.embedding.android.FlutterActivity;
import io.flutter.embedding.engine.dart.DartSide;

/**
 * The program's start (README): Robolectric creates the manifest's application (MyApp) and
 * launches its launcher activity (MainActivity), then the script's JSON lines play the Dart side
 * and the other hosts; answers and calls to Dart are printed as they arrive. Not a test (no *Test
 * name): mvn -B -q test -Dtest=Start -Dtest.redirect=false -Dscript=start-example.jsonl
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    /** The launcher activity, started as the system starts it. */
    public static FlutterActivity launch() throws ClassNotFoundException {
        Context app = RuntimeEnvironment.getApplication();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends Activity> launcher = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return (FlutterActivity) Robolectric.buildActivity(launcher, intent).setup().get();
    }

    @Test
    public void run() throws Exception {
        DartSide dart = launch().getFlutterEngine().getDartExecutor().dart;
        dart.setListener((channel, method, args) -> {
            System.out.println("<- " + channel + " " + (method == null ? "" : method + " ") + JSONObject.wrap(args));
            return null;
        });
        for (String line : Files.readAllLines(Paths.get(System.getProperty("script")))) {
            if (line.isBlank()) continue;
            JSONObject o = new JSONObject(line);
            switch (o.keys().next()) {
                case "channel": {
                    String head = "-> " + o.getString("channel") + " " + o.getString("method") + ": ";
                    dart.call(o.getString("channel"), o.getString("method"), DartSide.fromJson(o.opt("args")), new DartSide.Answer(a -> System.out.println(head + a)));
                    break;
                }
                case "wait":
                    for (long t = 0; t < o.getLong("wait"); t += 10) {
                        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(10));
                        Thread.sleep(10);
                    }
                    break;
                case "uni": // the mini program's JS side: a module call or a native event (DCUniMPSDK.js)
                    io.dcloud.feature.sdk.DCUniMPSDK.getInstance().js(RuntimeEnvironment.getApplication(), line, System.out::println);
                    break;
                case "device": // a simulated scale in range / out / measuring, the phone's Bluetooth off/on (standin.scale.Scale)
                    System.out.println("~ " + standin.scale.Scale.script(o));
                    break;
                default:
                    System.out.println("?? " + line);
            }
            shadowOf(getMainLooper()).idle();
        }
    }
}
