package com.xs.dfu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;

import com.xs.smartlink.Bridges;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import io.flutter.embedding.engine.dart.DartSide;
import standin.scale.Scale;

/** B12: Nordic DFU (type 1, and the android_dfu_library channel) and Wi-Fi OTA (type 2). */
@RunWith(RobolectricTestRunner.class)
public class FirmwareUpdateTest {
    private static final String FAILED = "{\"code\":12004,\"progress\":0}";
    private Bridges b;

    @Before
    public void phone() throws Exception {
        shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.ACCESS_FINE_LOCATION);
        BluetoothAdapter.getDefaultAdapter().enable();
        b = new Bridges();
    }

    @Test
    public void nordicDfuRunsOnTheLibraryUntilTheScaleFailsIt() throws Exception {
        Scale s = Scale.get(Scale.Kind.bodyFat);
        s.in();
        File zip = new File(RuntimeEnvironment.getApplication().getCacheDir(), "fw.zip");
        try (ZipOutputStream z = new ZipOutputStream(new FileOutputStream(zip))) {
            z.putNextEntry(new ZipEntry("application.bin"));
            z.write(new byte[4096]);
            z.putNextEntry(new ZipEntry("application.dat"));
            z.write(new byte[14]);
        }
        String update = new JSONObject().put("xsId", s.xsId).put("url", zip.getPath()).put("type", 1).toString();

        DartSide.Answer start = b.dart.call("android_dfu_library", "startUpgrade", DartSide.fromJson(new JSONObject().put("mac", s.mac).put("deviceName", "OTA").put("filePath", zip.getPath())));
        for (int t = 0; t < 500 && b.toDart.stream().noneMatch(e -> e.startsWith("android_dfu_library onError")); t++) Bridges.idle(10);
        DartSide.Answer stop = b.dart.call("android_dfu_library", "stopUpgrade", null);
        Bridges.idle(50);
        assertEquals("success", start.kind);
        assertEquals("success", stop.kind);
        assertTrue(b.toDart.toString(), b.toDart.stream().anyMatch(e -> e.startsWith("android_dfu_library onError {deviceAddress=" + s.mac)));

        assertEquals(FAILED, b.f("firmwareUpdate", update));
        assertEquals("0", b.f("cancelUpdate", new JSONObject().put("xsId", s.xsId).toString()));
        assertEquals(FAILED, b.u("firmwareUpdate", update, 1).get(0));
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

        assertEquals(progress, b.f("firmwareUpdate", update, 2));
        assertEquals("0", b.f("cancelUpdate", id));
        b.u("connect", id, 1);
        assertEquals(progress, b.u("firmwareUpdate", update, 2));
        assertEquals("0", b.u("cancelUpdate", id, 1).get(0));
    }
}
