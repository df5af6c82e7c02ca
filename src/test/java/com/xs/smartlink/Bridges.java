package com.xs.smartlink;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;

import com.ss.bluetooth.sscore.SdkPresenter;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import io.dcloud.feature.sdk.DCUniMPSDK;
import io.flutter.embedding.android.FlutterActivity;
import io.flutter.embedding.engine.dart.DartSide;
import standin.phone.Phone;

/** Test helper: the started program, its Dart side (Flutter bridge) and mini program JS side (uni bridge). */
public final class Bridges {
    public final FlutterActivity main = Start.launch();
    public final DartSide dart = main.getFlutterEngine().getDartExecutor().dart;
    /** Calls to Dart other than onCallback: "channel method args". */
    public final List<String> toDart = new CopyOnWriteArrayList<>();
    private final Map<Object, List<Object>> replies = new ConcurrentHashMap<>();
    private int id;

    public Bridges() throws Exception {
        // the uni runtime's and the SDK's singletons outlive an earlier test's application
        DCUniMPSDK.getInstance().running(main).instance.setContext(main.getApplicationContext());
        ReflectionHelpers.setField(SdkPresenter.getInstance(), "mBtAdapter", BluetoothAdapter.getDefaultAdapter());
        dart.setListener((channel, method, args) -> {
            if ("onCallback".equals(method)) replies.computeIfAbsent(((Map<?, ?>) args).get("callbackId"), k -> new CopyOnWriteArrayList<>()).add(((Map<?, ?>) args).get("data"));
            else toDart.add(channel + " " + method + " " + args);
            return null;
        });
    }

    /** receiveFlutterEvent: the replies (onCallback data) to it, once n have come. */
    public List<Object> f(String event, String data, int n) throws Exception {
        List<Object> r = replies.computeIfAbsent(++id, k -> new CopyOnWriteArrayList<>());
        dart.call("xs_flutter_lib", "receiveFlutterEvent", DartSide.fromJson(new JSONObject().put("event", event).put("data", new JSONObject(data)).put("callbackId", id)));
        await(r, n);
        return r;
    }

    public Object f(String event, String data) throws Exception {
        return f(event, data, 1).get(0);
    }

    /** SsModule.syncFunc: the callback payloads, once n have come. */
    public List<String> u(String event, String args, int n) throws Exception {
        List<String> r = new CopyOnWriteArrayList<>();
        DCUniMPSDK.getInstance().js(RuntimeEnvironment.getApplication(), new JSONObject().put("uni", "syncFunc").put("args", new JSONObject().put("event", event).put("args", new JSONObject(args))).toString(),
                l -> { if (l.contains(" callback")) r.add(l.substring(l.indexOf(": ") + 2)); });
        await(r, n);
        return r;
    }

    /** Lets time pass on the main looper and the SDK's threads; the phone runs the services asked for. */
    public static void idle(long ms) throws InterruptedException {
        for (long t = 0; t < ms; t += 10) {
            Phone.runServices();
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(10);
        }
    }

    public static void await(List<?> r, int n) throws InterruptedException {
        for (int t = 0; t < 1000 && r.size() < n; t++) idle(10);
    }
}
