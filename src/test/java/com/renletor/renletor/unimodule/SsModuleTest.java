/*
 * Drives the scale SDK and app-level functions through SsModule.syncFunc by way of Bridges. start
 * closes any running mini program and resets fields on the XsBluetoothManager and SdkPresenter
 * singletons, because they outlive a single test. u sends an event and returns its first answer.
 * measure registers a listener, has the Scale report a reading and waits for n answers. The first
 * test walks init, permissions, Bluetooth state, scanning, connecting, each scale kind's
 * operations, and then a second SDK session for the tape measure. The second test checks openWeb
 * and closeApp.
 */
package com.renletor.renletor.unimodule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;

import com.ss.bluetooth.sscore.SdkPresenter;
import com.ss.bluetooth.sscore.XsBluetoothManager;
import com.xs.base.MyActivityLifecycleCallbacks;
import com.xs.smartlink.Bridges;
import com.xs.smartlink.ui.ErrorActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

import io.dcloud.feature.sdk.DCUniMPSDK;
import standin.scale.Scale;

/** U side of B1–B11, P10 and closeApp: the mini program calls SsModule.syncFunc, as the uni runtime's registry creates it. */
@RunWith(RobolectricTestRunner.class)
public class SsModuleTest {
    final Application app = RuntimeEnvironment.getApplication();
    Bridges b;

    @Before
    public void start() throws Exception { // the runtime and the SDK are one per JVM: what an earlier test left holds that test's app
        DCUniMPSDK.getInstance().running(app).closeUniMP();
        // With isInit false, initSDK starts from scratch; the presenter gets Robolectric's default
        // adapter and no old state receiver.
        ReflectionHelpers.setField(XsBluetoothManager.instance, "isInit", false);
        ReflectionHelpers.setField(SdkPresenter.getInstance(), "bluetoothStateReceiver", null);
        ReflectionHelpers.setField(SdkPresenter.getInstance(), "mBtAdapter", BluetoothAdapter.getDefaultAdapter());
        b = new Bridges();
    }

    /**
     * Every single quote becomes a double quote so tests can write JSON without escaping, which
     * means args cannot hold a real apostrophe. The 1 asks for one answer.
     */
    String u(String event, String args) throws Exception {
        return b.u(event, args.replace('\'', '"'), 1).get(0);
    }

    /** Registers a listener with the event, then the scale measures; the listener's answers, once n have come. */
    List<String> measure(String event, String args, String kind, String values, int n) throws Exception {
        // Asking for 0 answers returns at once with the list that keeps growing as the listener
        // answers.
        List<String> r = b.u(event, args.replace('\'', '"'), 0);
        // Gives the registration time to take effect before the scale sends its reading.
        Bridges.idle(100);
        // Keys and values are unquoted; org.json's parser accepts that.
        Scale.script(new JSONObject("{device:measure,kind:" + kind + ",values:" + values + "}"));
        Bridges.await(r, n);
        return r;
    }

    @Test
    public void scaleJobsAnswerThroughSyncFunc() throws Exception {
        shadowOf(app).grantPermissions("android.permission.BLUETOOTH_SCAN", "android.permission.BLUETOOTH_CONNECT");
        Scale.bluetooth(true);
        assertEquals("0", u("initSDK", "{}"));
        assertTrue(u("startScanning", "{}").startsWith("error-")); // not an event: answered, not left waiting
        assertEquals("0", u("checkPermission", "{'type':2}"));
        assertEquals("1", u("bluetoothPowerState", "{'type':1}"));
        // The state listener answers "0" when Bluetooth goes off and "1" when it comes back,
        // checked below in that order.
        List<String> state = b.u("onBluetoothStateChange", "{}", 0);
        Bridges.idle(100);
        Scale.bluetooth(false);
        Bridges.await(state, 1);
        Scale.bluetooth(true);
        Bridges.await(state, 2);
        assertEquals(List.of("0", "1"), state);

        Scale body = Scale.get(Scale.Kind.bodyFat), pro = Scale.get(Scale.Kind.bodyFatPro), baby = Scale.get(Scale.Kind.baby),
                kitchen = Scale.get(Scale.Kind.kitchenBroadcast), height = Scale.get(Scale.Kind.height);
        // All five scales come in range before the scan, which then runs for 1 s of idling.
        body.in(); pro.in(); baby.in(); kitchen.in(); height.in();
        assertEquals("0", u("startScan", "{}"));
        Bridges.idle(1000);
        assertTrue(u("getDevices", "{}").contains(body.xsId));
        assertEquals("0", u("connect", "{'xsId':'" + body.xsId + "'}"));
        assertTrue(u("getHardwareInfo", "{}").startsWith("XS_03_"));
        assertEquals("0", u("bodyFatOperation", "{'func':'setUserInfo','data':{'xsId':'" + body.xsId + "','uInfo':{'userId':1,'sex':1,'age':30,'height':170,'weight':70}}}"));
        // The reading of 70000 g and resistance 500 is analysed with the user info set just above,
        // giving a body fat rate of 24.1 ± 0.05.
        JSONObject result = new JSONObject(measure("bodyFatOperation", "{'func':'setResultWeightCallback'}", "bodyFat", "{gram:70000,resistance:500}", 1).get(0));
        assertEquals(24.1, result.getJSONObject("bodyInfo").getDouble("bhBodyFatRate"), 0.05);

        assertEquals("0", u("connect", "{'xsId':'" + pro.xsId + "'}"));
        assertEquals("{\"responseData\":3,\"code\":0}", u("bodyFatProOperation", "{'func':'getVoiceVolume','data':{'xsId':'" + pro.xsId + "'}}"));
        assertEquals("0", u("connect", "{'xsId':'" + baby.xsId + "'}"));
        assertEquals("0", u("babyOperation", "{'func':'changeUnit','data':{'xsId':'" + baby.xsId + "','unit':2}}"));
        assertEquals("0", u("connect", "{'xsId':'" + kitchen.xsId + "'}"));
        // The listener answers four times; the fourth, at index 3, carries the 250 g reading as
        // 250.0.
        assertTrue(measure("kitchenOperation", "{'func':'setWeightCallback'}", "kitchenBroadcast", "{gram:250}", 4).get(3).contains("\"gram\":250.0"));
        assertEquals("0", u("connect", "{'xsId':'" + height.xsId + "'}"));
        // The third answer holds the height, as the string "172.5".
        assertTrue(measure("heightOperation", "{'func':'setMeasureCallback'}", "height", "{height:172.5}", 3).get(2).contains("\"height\":\"172.5\""));
        JSONObject tape = new JSONObject(u("tapOperation", "{'func':'calcCircumferenceAlgDecode','data':{'uInfo':{'sex':1,'age':30,'height':170,'weight':70},'circumference':{'bhWaistCircumference':80,'bhHipCircumference':95}}}"));
        // The waist-to-hip ratio is 80 / 95 ≈ 0.842, within 0.005 of 0.84.
        assertEquals(0.84, tape.getDouble("bhWHR"), 0.005);

        // destroy is sent without waiting for an answer; initSDK after it must succeed again.
        b.u("destroy", "{}", 0); // a new SDK session: the tape measure's lengths still reach the mini program
        assertEquals("0", u("initSDK", "{}"));
        Scale tapeMeasure = Scale.get(Scale.Kind.tape);
        tapeMeasure.in();
        assertEquals("0", u("startScan", "{}"));
        Bridges.idle(1000);
        assertEquals("0", u("connect", "{'xsId':'" + tapeMeasure.xsId + "'}"));
        // The fourth answer must match this JSON exactly, length given as a string and unit 0.
        assertEquals("{\"length\":\"80.5\",\"unit\":0,\"lockTag\":true}", measure("tapOperation", "{'func':'setMeasureCallback'}", "tape", "{length:80.5}", 4).get(3));
    }

    @Test
    public void openWebStartsTheBrowserAndCloseAppFinishesEveryScreen() throws Exception {
        b.u("openWeb", "{\"url\":\"https://example.com/help\"}", 0);
        Intent started = null;
        // Up to 500 rounds of 10 ms; getNextStartedActivity stays null until the browser intent
        // has been started.
        for (int t = 0; t < 500 && (started = shadowOf(app).getNextStartedActivity()) == null; t++) Bridges.idle(10);
        assertEquals("https://example.com/help", started.getDataString());

        Activity screen = Robolectric.buildActivity(ErrorActivity.class).setup().get();
        b.u("closeApp", "{}", 0);
        // Both the extra ErrorActivity and the Bridges main screen must be finishing, and the
        // lifecycle list must be empty.
        assertTrue(screen.isFinishing() && b.main.isFinishing());
        assertTrue(MyActivityLifecycleCallbacks.activityList.isEmpty());
    }
}
