package com.xs.smartlink;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.app.Service;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.shadows.ShadowActivity;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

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
    public static FlutterActivity launch() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends Activity> launcher = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        ReflectionHelpers.setStaticField(FileProvider.class, "sCache", new HashMap<>()); // paths an earlier test's application left
        standin.phone.Phone.install();
        for (ProviderInfo p : app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PROVIDERS).providers) // the system creates the app's providers
            Robolectric.buildContentProvider(Class.forName(p.name).asSubclass(ContentProvider.class)).create(p);
        return (FlutterActivity) Robolectric.buildActivity(launcher, intent).setup().get();
    }

    /** Starts an activity, service or broadcast as the system would; tells what the screen shows. */
    public static String intent(JSONObject o) throws Exception {
        String kind = o.has("activity") ? "activity" : o.has("service") ? "service" : "broadcast";
        Context app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(o.getString(kind));
        try {
            intent = new Intent(app, Class.forName(o.getString(kind)));
        } catch (ClassNotFoundException e) { // an action
        }
        if (o.has("action")) intent.setAction(o.getString("action"));
        JSONObject extras = o.has("extras") ? o.getJSONObject("extras") : new JSONObject();
        for (Iterator<String> k = extras.keys(); k.hasNext(); ) {
            String key = k.next();
            Object v = extras.get(key);
            if (v instanceof Integer) intent.putExtra(key, (int) v);
            else if (v instanceof Boolean) intent.putExtra(key, (boolean) v);
            else intent.putExtra(key, String.valueOf(v));
        }
        if (kind.equals("broadcast")) {
            app.sendBroadcast(intent);
            return "broadcast " + o.getString(kind) + " sent";
        }
        Class<?> c = Class.forName(intent.getComponent().getClassName());
        if (kind.equals("service")) {
            Robolectric.buildService(c.asSubclass(Service.class), intent).create().startCommand(0, 1);
            return "service " + c.getName() + " started";
        }
        Activity a = screen(c, intent);
        List<String> shown = new ArrayList<>();
        shown(a.getWindow().getDecorView(), shown);
        return "activity " + c.getName() + " shows " + shown;
    }

    /** The screen starts; a screen it starts for a result (e.g. the Health app stand-in's authorisation) runs, and its result comes back. */
    public static Activity screen(Class<?> c, Intent intent) throws ClassNotFoundException {
        ShadowActivity.IntentForResult before = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivityForResult();
        Activity a = Robolectric.buildActivity(c.asSubclass(Activity.class), intent).setup().get();
        for (ShadowActivity.IntentForResult r; (r = shadowOf(a).peekNextStartedActivityForResult()) != before; ) { // what this screen started since
            shadowOf(a).getNextStartedActivityForResult();
            if (r.requestCode < 0 || r.intent.getComponent() == null) continue;
            Activity b = Robolectric.buildActivity(Class.forName(r.intent.getComponent().getClassName()).asSubclass(Activity.class), r.intent).setup().get();
            if (b.isFinishing()) shadowOf(a).receiveResult(r.intent, shadowOf(b).getResultCode(), shadowOf(b).getResultIntent());
        }
        return a;
    }

    private static void shown(View v, List<String> out) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof WebView) out.add("page " + ((WebView) v).getUrl());
        else if (v instanceof TextView && ((TextView) v).length() > 0) out.add(((TextView) v).getText().toString());
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) shown(((ViewGroup) v).getChildAt(i), out);
    }

    @Test
    public void run() throws Exception {
        FlutterActivity main = launch();
        standin.phone.Phone.printer(main);
        DartSide dart = main.getFlutterEngine().getDartExecutor().dart;
        dart.setListener((channel, method, args) -> {
            System.out.println("<- " + channel + " " + (method == null ? "" : method + " ") + JSONObject.wrap(args));
            return null;
        });
        for (String line : Files.readAllLines(Paths.get(System.getProperty("project.dir")).resolve(System.getProperty("script")))) {
            if (line.isBlank()) continue;
            line = line.replace("${cache}", main.getCacheDir().getPath()); // the app's cache folder, as the Dart side and the mini program get it
            JSONObject o = new JSONObject(line);
            switch (o.keys().next()) {
                case "channel": {
                    String head = "-> " + o.getString("channel") + " " + o.getString("method") + ": ";
                    dart.call(o.getString("channel"), o.getString("method"), DartSide.fromJson(o.opt("args")), new DartSide.Answer(a -> System.out.println(head + a)));
                    break;
                }
                case "wait":
                    for (long t = 0; t < o.getLong("wait"); t += 10) {
                        standin.phone.Phone.runServices();
                        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(10));
                        Thread.sleep(10);
                    }
                    break;
                case "uni": // the mini program's JS side: a module call or a native event (DCUniMPSDK.js)
                    io.dcloud.feature.sdk.DCUniMPSDK.getInstance().js(RuntimeEnvironment.getApplication(), line, System.out::println);
                    break;
                case "intent": // {"intent":{"activity"|"service"|"broadcast": class or action[, "action":a], "extras":{...}}}: the system starts it
                    System.out.println("~ " + intent(o.getJSONObject("intent")));
                    break;
                case "wechat": // WeChat answers the app, or is installed / removed (standin.wechat.WeChat)
                    System.out.println("~ " + standin.wechat.WeChat.script(o));
                    break;
                case "health": // what the Health app (stand-in) records by itself: {"health":{"steps":n,"at":ms}} or {"health":{"workout":type,"from":ms,"to":ms,"calories":c}}
                    System.out.println("~ " + com.huawei.hms.hihealth.HealthApp.script(o.getJSONObject("health")));
                    break;
                case "phone": // the phone's step counter, reboot, Wi-Fi, location service and the app's notifications (standin.phone.Phone)
                    System.out.println("~ " + standin.phone.Phone.script(o));
                    break;
                case "camera": // a finger over the lens {"camera":{"bpm":n}}, or the user on the camera screen {"camera":"shoot"|"pick"|"back"} (standin.camera)
                    System.out.println("~ " + standin.camera.FingerCamera.script(o));
                    break;
                case "grant": // the user allows / refuses these runtime permissions in the system's dialog (standin.phone.Phone)
                case "deny":
                    System.out.println("~ " + standin.phone.Phone.answer(o.getJSONArray(o.keys().next()), o.has("grant")));
                    break;
                case "device": // a simulated scale in range / out / measuring, the phone's Bluetooth off/on (standin.scale.Scale)
                    System.out.println("~ " + standin.scale.Scale.script(o));
                    break;
                default:
                    System.out.println("?? " + line);
            }
            standin.phone.Phone.runServices();
            shadowOf(getMainLooper()).idle();
            for (String shown : standin.phone.Phone.shows()) System.out.println("~ " + shown);
        }
    }
}
