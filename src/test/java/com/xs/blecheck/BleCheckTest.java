/*
 * Runs the Bluetooth check and the scan compatibility check through the Flutter and uni bridges,
 * with a simulated scale and a non-scale device in range. inRange clears the process-wide SDK,
 * points the presenter at the test adapter and puts the scale in range. It also feeds the other
 * device both to the scanner's results and, every 500 ms on the main looper, to each legacy scan
 * callback; tearDown removes those posts and the scale. The tests check that the two device kinds
 * are counted apart, that either check can be cancelled, that a takeover restores the app's scan
 * strategy, and that without takeover the check reports SDK_BUSY.
 */
package com.xs.blecheck;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.os.Handler;
import android.os.Looper;

import com.ss.bluetooth.sscore.BluetoothScanStrategy;
import com.ss.bluetooth.sscore.SdkPresenter;
import com.ss.bluetooth.sscore.XsBluetoothManager;
import com.ss.bluetooth.sscore.blestate.DefaultCoreContext;
import com.ss.bluetooth.sscore.blestate.StopScanContext;
import com.ss.bluetooth.utils.HexUtil;
import com.xs.smartlink.Bridges;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

import standin.scale.Scale;

/** B14 bleCheck and B15 bleScanCompatibility, an XS scale and a non-XS band in range. */
@RunWith(RobolectricTestRunner.class)
public class BleCheckTest {
    private final Handler air = new Handler(Looper.getMainLooper());
    private Bridges app;
    private Scale scale;

    @Before
    public void inRange() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT);
        // the SDK is process-wide: no state from earlier tests, and this test's phone adapter
        XsBluetoothManager.instance.destroy();
        ReflectionHelpers.setField(SdkPresenter.getInstance(), "mBtAdapter", BluetoothAdapter.getDefaultAdapter());
        SdkPresenter.getInstance().setState(new StopScanContext(new DefaultCoreContext()));
        Scale.bluetooth(true);
        scale = Scale.get(Scale.Kind.bodyFat);
        scale.in();
        BluetoothDevice band = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("11:22:33:44:55:66");
        shadowOf(band).setName("Band");
        byte[] record = HexUtil.hexStringToBytes("020106050942616E64"); // flags and its name only
        shadowOf(BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner()).addScanResult(new ScanResult(band, ScanRecord.parseFromBytes(record), -70, 0));
        legacyScan(band, record);
        app = new Bridges();
    }

    /** The band also reaches the legacy startLeScan callbacks (NoLimit mode), every 500 ms. */
    private void legacyScan(BluetoothDevice band, byte[] record) {
        for (BluetoothAdapter.LeScanCallback cb : shadowOf(BluetoothAdapter.getDefaultAdapter()).getLeScanCallbacks()) cb.onLeScan(band, -70, record);
        // Reposts itself, so the legacy callbacks keep seeing the device for as long as the test
        // runs; tearDown's removeCallbacksAndMessages ends the loop.
        air.postDelayed(() -> legacyScan(band, record), 500);
    }

    @After
    public void tearDown() {
        air.removeCallbacksAndMessages(null);
        scale.out();
        XsBluetoothManager.instance.destroy();
    }

    /** The compatibility check's answers: progress events, then the result (waits for it). */
    private static JSONObject result(List<Object> replies) throws Exception {
        // Waits in 10 ms idle steps, up to 2000 of them, while no reply has come or the latest
        // reply still contains a progress key.
        for (int t = 0; t < 2000 && (replies.isEmpty() || ((String) replies.get(replies.size() - 1)).contains("\"progress\"")); t++) Bridges.idle(10);
        return new JSONObject((String) replies.get(replies.size() - 1));
    }

    @Test
    public void bleCheckCountsXsAndOtherDevicesApart() throws Exception {
        JSONObject b = new JSONObject((String) app.f("bleCheck", "{duration:2000}"));
        // The whole answer is the assert's message, so a mismatch prints everything the check
        // returned.
        assertTrue(b.toString(), b.getString("xsBc").startsWith("香山设备数量: 1\n"));
        assertTrue(b.getString("noXsBc").startsWith("非香山设备数量: 1\n"));
        assertTrue(b.getString("xsDetail").contains(scale.xsId));
        assertTrue(b.getString("noXsDetail").contains("Band 11:22:33:44:55:66 -70 dBm"));
    }

    @Test
    public void bleCheckCancelledMidRunOnTheUniBridge() throws Exception {
        List<String> check = app.u("bleCheck", "{duration:5000}", 0);
        Bridges.idle(500);
        // The cancel's single callback payload is 0; the running check then answers with its xsBc
        // field set to the failure text.
        assertEquals(List.of("0"), app.u("bleCheckCancel", "{}", 1));
        Bridges.await(check, 1);
        assertEquals("扫描失败", new JSONObject(check.get(0)).getString("xsBc"));
    }

    /** The app's own scan runs, as it does when the check starts from the scale list. */
    private void appScans() throws Exception {
        assertEquals("0", app.f("initSDK", "{}"));
        app.f("startScan", "{}");
        // One second of idle lets the app's own scan get under way before a check is requested.
        Bridges.idle(1000);
    }

    @Test
    public void scanCompatibilityTakesOverTheScanAndReportsEveryMode() throws Exception {
        appScans();
        BluetoothScanStrategy before = SdkPresenter.getInstance().getScanStrategy();
        List<Object> replies = app.f("bleScanCompatibility", "{perModeDurationMs:1000,takeOverExistingSession:true}", 1);
        JSONObject result = result(replies);
        assertEquals("progress", new JSONObject((String) replies.get(0)).getString("eventType"));
        assertTrue(result.toString(), result.getBoolean("successful"));
        JSONObject summary = result.getJSONObject("summary");
        assertEquals("SCALE_FOUND_ALL_MODES", summary.getString("diagnosisCode"));
        // Two unique devices, the scale and the band, of which only the scale counts as an XS
        // device.
        assertEquals(2, summary.getInt("uniqueDeviceCount"));
        assertEquals(1, summary.getInt("uniqueXsDeviceCount"));
        // The check took over the app's running scan, so the strategy afterwards must equal the
        // one captured before it.
        assertEquals(before, SdkPresenter.getInstance().getScanStrategy());
    }

    @Test
    public void scanCompatibilityWithoutTakeOverIsBusyWhileTheAppScans() throws Exception {
        appScans();
        // Without the takeover flag the check refuses instead of interrupting the app's scan;
        // result still waits past any progress replies.
        assertEquals("SDK_BUSY", result(app.f("bleScanCompatibility", "{}", 1)).getString("errorCode"));
    }

    @Test
    public void scanCompatibilityCancelledMidRun() throws Exception {
        List<Object> replies = app.f("bleScanCompatibility", "{perModeDurationMs:3000}", 1);
        // One second of a 3000 ms per-mode run has passed, so the cancel lands mid-run.
        Bridges.idle(1000);
        assertEquals("0", app.f("bleScanCompatibilityCancel", "{}"));
        assertEquals("CANCELLED", result(replies).getString("errorCode"));
    }
}
