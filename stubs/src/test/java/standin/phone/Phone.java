/*
 * Stand-in for the phone's parts that Robolectric leaves out: its step counter (a walk adds steps
 * to the sensor's running count, a reboot sets it back to 0 and sends BOOT_COMPLETED; a listener
 * gets the count as it registers), the Wi-Fi networks it sees and the one it is joined to, a print
 * service (a job is laid out on A4 and written, as the print dialog does), and the system running
 * the services the app starts and stops (created and started once asked, destroyed once stopped or
 * done, reported to ActivityManager as running in between). Installing the app grants the
 * install-time (normal) permissions its manifest asks for; the phone has a browser for http/https
 * links; its location service and the app's notifications can be turned off and on. The system's
 * permission dialog: Blankj's permission screen, which the app starts for a request, is started as
 * the system starts it, and its request waits for the user's answer (or is answered at once when
 * all is already allowed). What the phone shows (screens and apps started, toasts, notifications
 * posted and removed, print jobs) is told line by line.
 */
package standin.phone;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.PermissionInfo;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.LocationManager;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.print.ILayoutResultCallback;
import android.print.IPrintDocumentAdapter;
import android.print.IPrintManager;
import android.print.IWriteResultCallback;
import android.print.PageRange;
import android.print.PrintAttributes;
import android.service.notification.StatusBarNotification;
import android.widget.Toast;

import com.blankj.utilcode.util.UtilsTransActivity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;
import org.robolectric.shadows.ShadowServiceManager;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.util.ReflectionHelpers;
import org.xmlpull.v1.XmlPullParser;

import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class Phone {
    private static final Map<String, ServiceController<? extends Service>> RUNNING = new HashMap<>();
    private static final Map<Service, Integer> LAST_START = new HashMap<>();
    private static Application app;
    private static Sensor stepCounter;
    private static int steps, startId, toastsShown, printedShown;
    private static final String ANDROID = "http://schemas.android.com/apk/res/android";
    /** The notifications shown: key -> "title: text". */
    private static final Map<String, String> NOTIFIED = new HashMap<>();
    /** The screen whose permission request waits for the user's answer. */
    private static Activity asking;
    /** Print jobs: name -> the document the app wrote (or why it failed). */
    public static final Map<String, String> PRINTED = new LinkedHashMap<>();

    /**
     * A script line: {"phone":"walk","steps":N}, {"phone":"reboot"}, {"phone":"wifi","networks":[{"ssid","rssi"}],"joined":ssid},
     * {"phone":"location"|"notifications","on":false|true}.
     */
    public static String script(JSONObject line) throws JSONException {
        switch (line.getString("phone")) {
            case "walk": walk(line.getInt("steps")); return "walked " + line.getInt("steps") + " steps, counter " + steps;
            case "reboot": reboot(); return "rebooted, counter 0";
            case "wifi": wifi(line.getJSONArray("networks"), line.optString("joined", null)); return "Wi-Fi sees " + line.getJSONArray("networks");
            case "location": location(line.getBoolean("on")); return "location service " + (line.getBoolean("on") ? "on" : "off");
            case "notifications": shadowOf(app.getSystemService(NotificationManager.class)).setNotificationsEnabled(line.getBoolean("on")); return "the app's notifications " + (line.getBoolean("on") ? "on" : "off");
            default: throw new IllegalArgumentException(line.toString());
        }
    }

    /** The phone has a step counter (from the first call in an application run). */
    public static Sensor stepCounter() {
        if (app != RuntimeEnvironment.getApplication()) {
            app = RuntimeEnvironment.getApplication();
            RUNNING.clear();
            LAST_START.clear();
            steps = toastsShown = printedShown = 0;
            NOTIFIED.clear();
            asking = null;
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
        LAST_START.clear();
        steps = 0;
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED).setPackage(app.getPackageName()));
        shadowOf(Looper.getMainLooper()).idle();
        runServices();
        count();
    }

    private static void count() {
        shadowOf((SensorManager) app.getSystemService(Context.SENSOR_SERVICE)).sendSensorEventToListeners(reading());
    }

    private static SensorEvent reading() {
        return SensorEventBuilder.newBuilder().setSensor(stepCounter()).setValues(new float[]{steps}).build();
    }

    /** The step counter reports its count to a listener as it registers. Registered in robolectric.properties. */
    @Implements(SensorManager.class)
    public static class Sensors extends ShadowSensorManager {
        @Implementation
        protected boolean registerListener(SensorEventListener listener, Sensor sensor, int rate) {
            boolean on = super.registerListener(listener, sensor, rate);
            if (on && sensor.getType() == Sensor.TYPE_STEP_COUNTER) new Handler(Looper.getMainLooper()).post(() -> {
                if (hasListener(listener, sensor)) listener.onSensorChanged(reading());
            });
            return on;
        }
    }

    /** The location service turned off or on, as the system does it: the providers' state broadcasts go out. */
    public static void location(boolean on) {
        shadowOf(app.getSystemService(LocationManager.class)).setLocationEnabled(on);
        for (String a : new String[]{LocationManager.MODE_CHANGED_ACTION, LocationManager.PROVIDERS_CHANGED_ACTION}) app.sendBroadcast(new Intent(a));
    }

    /** Installing the app grants the normal permissions its manifest asks for (as the platform's manifest rates them); the phone has a browser. */
    public static void install() throws Exception {
        stepCounter();
        List<String> asked = Arrays.asList(app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
        XmlResourceParser platform = Resources.getSystem().getAssets().openXmlResourceParser("AndroidManifest.xml");
        for (int e; (e = platform.next()) != XmlPullParser.END_DOCUMENT; ) {
            String name = e == XmlPullParser.START_TAG && platform.getName().equals("permission") ? platform.getAttributeValue(ANDROID, "name") : null;
            if (asked.contains(name) && (platform.getAttributeIntValue(ANDROID, "protectionLevel", 0) & PermissionInfo.PROTECTION_MASK_BASE) == PermissionInfo.PROTECTION_NORMAL)
                shadowOf(app).grantPermissions(name);
        }
        ComponentName browser = new ComponentName("com.android.browser", "com.android.browser.BrowserActivity");
        IntentFilter web = new IntentFilter(Intent.ACTION_VIEW);
        web.addCategory(Intent.CATEGORY_DEFAULT);
        web.addCategory(Intent.CATEGORY_BROWSABLE);
        web.addDataScheme("http");
        web.addDataScheme("https");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(browser);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(browser, web);
    }

    /** What the phone shows since the last call: the screens and apps started, toasts, notifications posted and removed, print jobs. */
    public static List<String> shows() throws ClassNotFoundException {
        List<String> out = new ArrayList<>();
        for (List<Intent> started; !(started = started()).isEmpty(); ) { // a screen started here may start more
            for (Intent i : started) {
                if (PackageManager.ACTION_REQUEST_PERMISSIONS.equals(i.getAction())) out.add("permission dialog asks for " + Arrays.toString(i.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES)));
                else out.add("starts " + (i.getComponent() != null ? i.getComponent().flattenToShortString() : i.getAction() + (i.getData() == null ? "" : " " + i.getData())));
                if (i.getComponent() == null || !i.getComponent().getClassName().startsWith(UtilsTransActivity.class.getName())) continue;
                Activity screen = Robolectric.buildActivity(Class.forName(i.getComponent().getClassName()).asSubclass(Activity.class), i).setup().get(); // Blankj's permission screen
                ShadowActivity.PermissionsRequest r = shadowOf(screen).getLastRequestedPermission();
                if (r == null) continue;
                asking = screen;
                if (Arrays.stream(r.requestedPermissions).allMatch(p -> app.checkSelfPermission(p) == PackageManager.PERMISSION_GRANTED)) answer(); // allowed meanwhile
            }
        }
        List<Toast> toasts = shadowOf(app).getShownToasts();
        for (; toastsShown < toasts.size(); toastsShown++) out.add("toast " + ReflectionHelpers.getField(Shadow.extract(toasts.get(toastsShown)), "text"));
        Map<String, String> now = new LinkedHashMap<>();
        for (StatusBarNotification n : shadowOf(app.getSystemService(NotificationManager.class)).getActiveNotifications())
            now.put(n.getKey(), n.getNotification().extras.getCharSequence(Notification.EXTRA_TITLE) + ": " + n.getNotification().extras.getCharSequence(Notification.EXTRA_TEXT));
        now.forEach((k, n) -> { if (!n.equals(NOTIFIED.get(k))) out.add("notification " + n); });
        NOTIFIED.forEach((k, n) -> { if (!now.containsKey(k)) out.add("notification gone " + n); });
        NOTIFIED.clear();
        NOTIFIED.putAll(now);
        List<String> jobs = new ArrayList<>(PRINTED.keySet());
        for (; printedShown < jobs.size(); printedShown++) {
            Matcher pages = Pattern.compile("/Count (\\d+)").matcher(PRINTED.get(jobs.get(printedShown)));
            out.add("print job " + jobs.get(printedShown) + ": " + (pages.find() ? pages.group(1) + " page(s)" : PRINTED.get(jobs.get(printedShown))));
        }
        return out;
    }

    private static List<Intent> started() {
        List<Intent> started = new ArrayList<>();
        for (Intent i; (i = shadowOf(app).getNextStartedActivity()) != null; ) started.add(0, i);
        return started;
    }

    /** The user answers the system's permission dialog: allows or refuses these permissions; the screen that asked gets its result. */
    public static String answer(JSONArray permissions, boolean allow) throws JSONException {
        String[] p = new String[permissions.length()];
        for (int i = 0; i < p.length; i++) {
            p[i] = permissions.getString(i);
            shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(p[i], !allow); // refused once: the app may tell why before asking again
        }
        if (allow) shadowOf(app).grantPermissions(p);
        else shadowOf(app).denyPermissions(p);
        String screen = asking == null ? "" : ", " + asking.getComponentName().flattenToShortString() + " gets the answer";
        answer();
        return (allow ? "allowed " : "refused ") + permissions + screen;
    }

    private static void answer() {
        if (asking == null) return;
        ShadowActivity.PermissionsRequest r = shadowOf(asking).getLastRequestedPermission();
        int[] results = new int[r.requestedPermissions.length];
        for (int i = 0; i < results.length; i++) results[i] = app.checkSelfPermission(r.requestedPermissions[i]);
        Activity screen = asking;
        asking = null;
        screen.onRequestPermissionsResult(r.requestCode, r.requestedPermissions, results);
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
