/*
 * Stand-in for the phone's parts that Robolectric leaves out: its step counter (a walk adds steps
 * to the sensor's running count, a reboot sets it back to 0 and sends BOOT_COMPLETED), the Wi-Fi
 * networks it sees and the one it is joined to, a print service (a job is laid out on A4 and
 * written, as the print dialog does), and the system running the services the app starts and
 * stops (created and started once asked, destroyed once stopped or done, reported to
 * ActivityManager as running in between).
 */
package standin.phone;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.print.ILayoutResultCallback;
import android.print.IPrintDocumentAdapter;
import android.print.IPrintManager;
import android.print.IWriteResultCallback;
import android.print.PageRange;
import android.print.PrintAttributes;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowServiceManager;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class Phone {
    private static final Map<String, ServiceController<? extends Service>> RUNNING = new HashMap<>();
    private static final Map<Service, Integer> LAST_START = new HashMap<>();
    private static Application app;
    private static Sensor stepCounter;
    private static int steps, startId;
    /** Print jobs: name -> the document the app wrote (or why it failed). */
    public static final Map<String, String> PRINTED = new LinkedHashMap<>();

    /** A script line: {"phone":"walk","steps":N}, {"phone":"reboot"}, {"phone":"wifi","networks":[{"ssid","rssi"}],"joined":ssid}. */
    public static String script(JSONObject line) throws JSONException {
        switch (line.getString("phone")) {
            case "walk": walk(line.getInt("steps")); return "walked " + line.getInt("steps") + " steps, counter " + steps;
            case "reboot": reboot(); return "rebooted, counter 0";
            case "wifi": wifi(line.getJSONArray("networks"), line.optString("joined", null)); return "Wi-Fi sees " + line.getJSONArray("networks");
            default: throw new IllegalArgumentException(line.toString());
        }
    }

    /** The phone has a step counter (from the first call in an application run). */
    public static Sensor stepCounter() {
        if (app != RuntimeEnvironment.getApplication()) {
            app = RuntimeEnvironment.getApplication();
            RUNNING.clear();
            steps = 0;
            stepCounter = ShadowSensor.newInstance(Sensor.TYPE_STEP_COUNTER);
            shadowOf((SensorManager) app.getSystemService(Context.SENSOR_SERVICE)).addSensor(stepCounter);
        }
        return stepCounter;
    }

    public static void walk(int n) {
        steps += n;
        count();
    }

    /** Services end, the counter restarts from 0, the phone boots. */
    public static void reboot() {
        stepCounter();
        for (ServiceController<? extends Service> c : RUNNING.values()) c.destroy();
        RUNNING.clear();
        steps = 0;
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED).setPackage(app.getPackageName()));
        shadowOf(Looper.getMainLooper()).idle();
        runServices();
        count();
    }

    private static void count() {
        shadowOf((SensorManager) app.getSystemService(Context.SENSOR_SERVICE))
                .sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(stepCounter()).setValues(new float[]{steps}).build());
    }

    public static void wifi(JSONArray networks, String joined) throws JSONException {
        List<ScanResult> seen = new ArrayList<>();
        for (int i = 0; i < networks.length(); i++) {
            ScanResult r = new ScanResult();
            r.SSID = networks.getJSONObject(i).getString("ssid");
            r.level = networks.getJSONObject(i).getInt("rssi");
            seen.add(r);
        }
        WifiManager wifi = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
        shadowOf(wifi).setScanResults(seen);
        WifiInfo info = ShadowWifiInfo.newInstance();
        if (joined != null) shadowOf(info).setSSID(joined);
        shadowOf(wifi).setConnectionInfo(info);
    }

    /**
     * The phone gets a print service, its dialog over the given screen (Robolectric gives every
     * activity the application's PrintManager, which the system would bind to the activity).
     */
    public static void printer(Activity screen) {
        stepCounter();
        PRINTED.clear();
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_PRINTING, true);
        ShadowServiceManager.addBinderService(Context.PRINT_SERVICE, IPrintManager.class, proxy(IPrintManager.class, (m, a) -> {
            if (m.equals("print")) print((String) a[0], (IPrintDocumentAdapter) a[1]);
        }));
        ReflectionHelpers.setField(screen.getSystemService(Context.PRINT_SERVICE), "mContext", screen);
    }

    private static void print(String job, IPrintDocumentAdapter doc) throws Exception {
        File out = File.createTempFile("print", ".pdf");
        PrintAttributes a4 = new PrintAttributes.Builder().setMediaSize(PrintAttributes.MediaSize.ISO_A4).setMinMargins(PrintAttributes.Margins.NO_MARGINS)
                .setResolution(new PrintAttributes.Resolution("300", "300 dpi", 300, 300)).setColorMode(PrintAttributes.COLOR_MODE_COLOR).build();
        IWriteResultCallback written = proxy(IWriteResultCallback.class, (m, a) -> {
            if (m.equals("onWriteFinished")) PRINTED.put(job, new String(Files.readAllBytes(out.toPath()), StandardCharsets.ISO_8859_1));
            if (m.equals("onWriteFailed")) PRINTED.put(job, "failed: " + a[0]);
        });
        ILayoutResultCallback laidOut = proxy(ILayoutResultCallback.class, (m, a) -> {
            if (m.equals("onLayoutFinished")) doc.write(new PageRange[]{PageRange.ALL_PAGES}, ParcelFileDescriptor.open(out, ParcelFileDescriptor.MODE_READ_WRITE), written, 1);
            if (m.equals("onLayoutFailed")) PRINTED.put(job, "failed: " + a[0]);
        });
        doc.start();
        doc.layout(null, a4, laidOut, new Bundle(), 0);
    }

    interface Call { void on(String method, Object[] args) throws Exception; }

    private static <T> T proxy(Class<T> type, Call call) {
        return type.cast(Proxy.newProxyInstance(Phone.class.getClassLoader(), new Class<?>[]{type}, (p, m, a) -> {
            call.on(m.getName(), a);
            return null;
        }));
    }

    /** What the system does with the services asked for since the last call. */
    @SuppressWarnings("unchecked")
    public static void runServices() {
        stepCounter();
        for (Intent i; (i = shadowOf(app).getNextStoppedService()) != null; ) {
            ServiceController<? extends Service> c = RUNNING.remove(i.getComponent().getClassName());
            if (c != null) c.destroy();
        }
        for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; ) {
            Intent started = i;
            ServiceController<? extends Service> c = RUNNING.computeIfAbsent(i.getComponent().getClassName(), n -> {
                try {
                    return Robolectric.buildService((Class<? extends Service>) Class.forName(n), started).create();
                } catch (ClassNotFoundException e) {
                    throw new IllegalStateException(e);
                }
            });
            c.withIntent(started).startCommand(0, ++startId);
            LAST_START.put(c.get(), startId);
        }
        RUNNING.values().removeIf(c -> { // stopSelf(startId) ends it only if no start came after that one
            int id = shadowOf(c.get()).getStopSelfId();
            boolean done = shadowOf(c.get()).isStoppedBySelf() && (id == 0 || id == LAST_START.get(c.get()));
            if (done) c.destroy();
            return done;
        });
        List<ActivityManager.RunningServiceInfo> running = new ArrayList<>(); // what ActivityManager reports as running
        for (ServiceController<? extends Service> c : RUNNING.values()) {
            ActivityManager.RunningServiceInfo s = new ActivityManager.RunningServiceInfo();
            s.service = new ComponentName(app, c.get().getClass());
            s.started = true;
            running.add(s);
        }
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(running);
    }
}
