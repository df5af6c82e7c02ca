/*
 * Drives firmware updates from both bridges against simulated scales. The type 1 test builds a
 * good and a bad package for a body fat scale and checks that each bridge's update rises through
 * 12003 progress replies to DONE. It then runs startUpgrade on the android_dfu_library channel
 * directly for a completed, a cancelled and a CRC-failed update. The type 2 test scans, connects
 * and configures Wi-Fi on the eight-electrode scale before requesting the update from both
 * bridges. upgrade returns only the calls to Dart made since it began, by remembering toDart's
 * size.
 */
package com.xs.dfu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;

import com.xs.smartlink.Bridges;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.List;
import java.util.function.Predicate;

import io.flutter.embedding.engine.dart.DartSide;
import standin.scale.Bootloader;
import standin.scale.Scale;

/** B12: Nordic DFU (type 1, and the android_dfu_library channel) and Wi-Fi OTA (type 2). */
@RunWith(RobolectricTestRunner.class)
public class FirmwareUpdateTest {
    /**
     * The final reply of a finished update, code 0 at progress 100; the progress replies before it
     * carry code 12003.
     */
    private static final String DONE = "{\"code\":0,\"progress\":100}";
    private Bridges b;

    @Before
    public void phone() throws Exception {
        shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.ACCESS_FINE_LOCATION);
        BluetoothAdapter.getDefaultAdapter().enable();
        b = new Bridges();
    }

    @Test
    public void nordicDfuUpdatesTheScaleThroughItsBootloader() throws Exception {
        Scale s = Scale.get(Scale.Kind.bodyFat);
        s.in();
        File cache = RuntimeEnvironment.getApplication().getCacheDir();
        // Bootloader.firmware's boolean separates the package that installs from the one the later
        // run rejects.
        String zip = Bootloader.firmware(s, new File(cache, "fw.zip"), true).getPath(), bad = Bootloader.firmware(s, new File(cache, "bad.zip"), false).getPath();
        String update = new JSONObject().put("xsId", s.xsId).put("url", zip).put("type", 1).toString();

        assertRisesTo(DONE, b.f("firmwareUpdate", update, 1));
        assertRisesTo(DONE, b.u("firmwareUpdate", update, 1));
        List<String> ok = upgrade(s, zip);
        // The direct run must report progress at least once and must end with onDfuCompleted as
        // its last call.
        assertTrue(ok.toString(), ok.stream().anyMatch(e -> e.startsWith("android_dfu_library onProgressChanged")) && ok.get(ok.size() - 1).startsWith("android_dfu_library onDfuCompleted"));

        List<String> u = b.u("firmwareUpdate", update, 1); // at the first progress, a cancel: the running DFU service aborts, as its notification tells
        b.u("cancelUpdate", new JSONObject().put("xsId", s.xsId).toString(), 0);
        NotificationManager notices = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        Predicate<Notification> aborted = n -> "Aborted".equals(String.valueOf(n.extras.get(Notification.EXTRA_TITLE)));
        // Polls up to 500 times at 10 ms for a notification titled Aborted; DONE must never appear
        // among the cancelled update's replies.
        for (int t = 0; t < 500 && shadowOf(notices).getAllNotifications().stream().noneMatch(aborted); t++) Bridges.idle(10);
        assertTrue(shadowOf(notices).getAllNotifications().stream().anyMatch(aborted));
        assertFalse(u.toString(), u.contains(DONE));

        List<String> failed = upgrade(s, bad); // the bootloader finds the image's CRC is not its init packet's
        assertTrue(failed.toString(), failed.get(failed.size() - 1).matches("android_dfu_library onError .*INVALID CRC ERROR.*"));
    }

    /** startUpgrade on android_dfu_library: the calls to Dart until the update ends. */
    private List<String> upgrade(Scale s, String zip) throws Exception {
        int from = b.toDart.size();
        b.dart.call("android_dfu_library", "startUpgrade", DartSide.fromJson(new JSONObject().put("mac", s.mac).put("deviceName", "OTA").put("filePath", zip)));
        // Stops at the first completed, aborted or error call after from, or after 1500 steps of
        // 10 ms.
        for (int t = 0; t < 1500 && b.toDart.stream().skip(from).noneMatch(e -> e.matches("android_dfu_library on(DfuCompleted|DfuAborted|Error) .*")); t++) Bridges.idle(10);
        return b.toDart.subList(from, b.toDart.size());
    }

    /** Waits for the update's end: before it, progress (12003) with rising values. */
    private static void assertRisesTo(String end, List<?> replies) throws Exception {
        for (int t = 0; t < 1500 && !replies.contains(end); t++) Bridges.idle(10);
        assertTrue(replies.toString(), replies.contains(end));
        int last = -1;
        // Every reply before DONE must be code 12003 with progress strictly above the previous
        // one; for example, 10, 40, 60 passes and 10, 10 fails.
        for (Object r : replies.subList(0, replies.indexOf(end))) {
            JSONObject p = new JSONObject(r.toString());
            assertTrue(replies.toString(), p.getInt("code") == 12003 && p.getInt("progress") > last);
            last = p.getInt("progress");
        }
        // The last progress must exceed 50, so an update that jumps straight to DONE fails,
        // because last is still -1.
        assertTrue(replies.toString(), last > 50);
    }

    @Test
    public void wifiOtaReachesTheEightElectrodeScale() throws Exception {
        Scale pro = Scale.get(Scale.Kind.bodyFatPro);
        pro.in();
        String id = new JSONObject().put("xsId", pro.xsId).toString();
        String update = new JSONObject(id).put("url", "http://ota.example/fw.bin").put("type", 2).toString();
        List<String> progress = List.of("{\"code\":12003,\"progress\":50}", "{\"code\":0,\"progress\":100}");
        b.f("initSDK", "{}");
        b.f("startScan", "{}");
        Bridges.idle(1500);
        b.f("connect", new JSONObject(id).put("isOverTime", true).toString());
        b.f("bodyFatProOperation", new JSONObject().put("func", "configWifi").put("data", new JSONObject(id).put("ssid", "XS-Home").put("psw", "pw")).toString());

        // On each bridge the Wi-Fi update answers with exactly two replies: progress 50, then code
        // 0 at 100.
        assertEquals(progress, b.f("firmwareUpdate", update, 2));
        assertEquals("0", b.f("cancelUpdate", id));
        // The uni bridge connects again before its own update, waiting for one callback.
        b.u("connect", id, 1);
        assertEquals(progress, b.u("firmwareUpdate", update, 2));
        assertEquals("0", b.u("cancelUpdate", id, 1).get(0));
    }
}
