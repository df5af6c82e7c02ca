/*
 * Drives the app's scale features as Dart would. Each case sends events over the xs_flutter_lib
 * channel through receiveFlutterEvent, lets the main looper and real threads run, and checks the
 * data that comes back through the callbacks. Setup launches the app and installs one listener
 * that files each callback's data into the list registered under its callbackId, so send() can
 * wait for a first answer and also keep collecting later ones. Scale objects are put in range,
 * measured and have Bluetooth switched to model the hardware. connected() gives the
 * initSDK-then-connect order several cases need, and teardown sends destroy.
 */
package com.xs.smartlink.scales;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;

import com.ss.bluetooth.sscore.SdkPresenter;
import com.xs.smartlink.Start;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import io.flutter.embedding.engine.dart.DartSide;
import standin.phone.Phone;
import standin.scale.Scale;

/** Jobs B1–B11 and B13 from the start: Dart's events on xs_flutter_lib, the bridge, the SDK and the scale stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class ScaleJobsTest {
    /**
     * Maps each callbackId to the data values received for it. send() puts the list in before it
     * calls, so the list is there when the answer arrives.
     */
    private final Map<Integer, List<Object>> answers = new ConcurrentHashMap<>();
    private DartSide dart;
    /**
     * Last callbackId used. JUnit makes a new instance per case, so ids restart at 1 and ++id
     * gives each send its own list.
     */
    private int id;

    @Before
    public void start() throws Exception {
        // Both Bluetooth permissions are granted so the permission checks pass by default; b2
        // denies one to see checkPermission turn to "1".
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT);
        // the SDK's singleton outlives Robolectric's adapter of an earlier test
        ReflectionHelpers.setField(SdkPresenter.getInstance(), "mBtAdapter", BluetoothAdapter.getDefaultAdapter());
        // The phone's Bluetooth starts on, because b3, b13 and bluetoothOffIsReported switch it
        // off during a case.
        Scale.bluetooth(true);
        dart = Start.launch().getFlutterEngine().getDartExecutor().dart;
        // Every message to Dart is read as an onCallback map with callbackId and data. The data is
        // appended to that id's list, so a callback registered once keeps filling the same list
        // for the whole case.
        dart.setListener((channel, method, args) -> {
            Map<?, ?> a = (Map<?, ?>) args;
            answers.get((Integer) a.get("callbackId")).add(a.get("data"));
            return null;
        });
    }

    @After
    public void end() throws Exception {
        // Waits up to 300 ms for destroy to be answered, because the SDK singleton is shared with
        // the next case.
        send("destroy", "{}", 300);
        BluetoothAdapter.getDefaultAdapter().enable(); // as the SDK's singleton keeps seeing it
    }

    /** Dart sends the event; returns its answers so far, after the first one came or ms (simulated and real time) passed. */
    private List<Object> send(String event, String data, long ms) throws Exception {
        // Thread-safe list, because callers read it while later callbacks may still be appended.
        List<Object> got = new CopyOnWriteArrayList<>();
        answers.put(++id, got);
        // Data is written as lenient JSON text with unquoted keys, such as {xsId:...}. JSONObject
        // accepts this, and DartSide.fromJson turns it into the map shape Dart sends.
        dart.call("xs_flutter_lib", "receiveFlutterEvent", DartSide.fromJson(new JSONObject().put("event", event).put("data", new JSONObject(data)).put("callbackId", id)));
        // Steps 10 ms at a time and stops at the first answer; for example, ms 2000 allows at most
        // 200 steps. With ms 0 the loop never runs, so the empty list is returned and fills as
        // events arrive, which is how the callback-style events are subscribed.
        for (long t = 0; t < ms && got.isEmpty(); t += 10) run(10);
        return got;
    }

    /**
     * Wraps a func name and its own data object as {func, data}, the shape the per-device events
     * such as bodyFatOperation take.
     */
    private List<Object> op(String event, String func, String data, long ms) throws Exception {
        return send(event, new JSONObject().put("func", func).put("data", new JSONObject(data)).toString(), ms);
    }

    /**
     * Advances the main looper's simulated clock and sleeps the same real time, in 10 ms steps, so
     * both posted delays and work on other threads progress. An ms that is not a multiple of 10
     * rounds up: 15 runs two steps.
     */
    private static void run(long ms) throws InterruptedException {
        for (long t = 0; t < ms; t += 10) {
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(10);
        }
    }

    /**
     * Puts the scale of that kind in range, then requires initSDK and connect by its xsId to each
     * answer "0". Before returning it waits 3000 ms for the two body-fat kinds and 1000 ms for the
     * rest.
     */
    private Scale connected(Scale.Kind kind) throws Exception {
        Scale s = Scale.get(kind);
        s.in();
        assertEquals("0", send("initSDK", "{}", 2000).get(0));
        assertEquals("0", send("connect", "{xsId:" + s.xsId + "}", 3000).get(0));
        run(kind == Scale.Kind.bodyFat || kind == Scale.Kind.bodyFatPro ? 3000 : 1000); // the random-code check and date sync
        return s;
    }

    /**
     * Structured answers arrive as JSON strings; any other answer type fails the cast.
     */
    private static JSONObject json(Object answer) throws Exception {
        return new JSONObject((String) answer);
    }

    @Test
    public void b1_sdkStartsStreamsItsLogAndTellsItsVersion() throws Exception {
        // Subscribed with ms 0 before initSDK, so the log lines written during startup land in
        // this list.
        List<Object> log = send("onNativeLogChange", "{}", 0);
        assertEquals("0", send("initSDK", "{}", 2000).get(0));
        assertTrue(log.toString().contains("xs: init start"));
        assertTrue(((String) send("getLibVersion", "{}", 2000).get(0)).startsWith("v"));
        // cleanup answers the integer 0, unlike the string "0" most other events give.
        assertEquals(0, send("cleanup", "{}", 2000).get(0));
        assertTrue(((String) send("startScanning", "{}", 2000).get(0)).startsWith("error-")); // not an event: answered, not left waiting
    }

    @Test
    public void b2_permissionChecksAnswerFromThePhone() throws Exception {
        // With both permissions granted the answer is "0"; denying only BLUETOOTH_CONNECT is
        // enough to make it "1".
        assertEquals("0", send("checkPermission", "{}", 2000).get(0));
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        assertEquals("1", send("checkPermission", "{}", 2000).get(0));
        assertEquals("1", send("checkLocationPermission", "{}", 2000).get(0));
    }

    @Test
    public void b2_permissionRequestsWaitForTheUsersAnswer() throws Exception {
        // Requests get no answer until the user responds, so only 300 ms is waited here and the
        // lists are checked after Phone answers. Location is granted and ends as "0"; the sport
        // permissions are refused and end as "1".
        List<Object> location = send("applyLocationPermission", "{}", 300);
        Phone.shows(); // the permission screen starts and asks
        Phone.answer(new JSONArray("[\"android.permission.ACCESS_FINE_LOCATION\",\"android.permission.ACCESS_COARSE_LOCATION\"]"), true);
        List<Object> sport = send("applySportPermission", "{}", 300);
        Phone.shows();
        Phone.answer(new JSONArray("[\"android.permission.ACTIVITY_RECOGNITION\",\"android.permission.POST_NOTIFICATIONS\"]"), false);
        run(300);
        assertEquals(List.of("0"), location);
        assertEquals(List.of("1"), sport);
    }

    @Test
    public void b3_listenersHearTheLinkTheAdapterAndLocation() throws Exception {
        List<Object> adapter = send("onBluetoothStateChange", "{}", 0); // before initSDK, as Dart may do
        Scale s = Scale.get(Scale.Kind.baby);
        s.in();
        send("initSDK", "{}", 2000);
        // Both listeners are subscribed after initSDK, unlike the adapter one above, and before
        // the connect whose link change they should hear.
        List<Object> link = send("onConnectionStateChange", "{}", 0);
        List<Object> location = send("onLocationStateChange", "{}", 0);
        send("connect", "{xsId:" + s.xsId + "}", 3000);
        run(1000);
        // The first link event after connecting reports state 1.
        assertEquals(1, json(link.get(0)).getInt("state"));
        Scale.bluetooth(false);
        run(300);
        Scale.bluetooth(true);
        run(300);
        // Switching the phone's Bluetooth off then on reaches the adapter listener as "0" then
        // "1". The off step also drops the link, reported as the scale's xsId with state 0.
        assertEquals(List.of("0", "1"), adapter);
        assertEquals(s.xsId, json(link.get(1)).getString("xsId"));
        assertEquals(0, json(link.get(1)).getInt("state"));
        Phone.location(false);
        run(100);
        // The location listener reports off as "0", while isLocationServiceEnabled reports the
        // same off state as "1".
        assertEquals(List.of("0"), location);
        assertEquals("1", send("isLocationServiceEnabled", "{}", 2000).get(0)); // off
    }

    @Test
    public void b4_scalesInRangeAreFoundListedAndParsed() throws Exception {
        Scale.get(Scale.Kind.bodyFat).in();
        Scale.get(Scale.Kind.kitchenBroadcast).in();
        // Only 100 ms is waited, as initSDK's answer is not checked here.
        send("initSDK", "{}", 100);
        assertEquals("0", send("startScan", "{}", 2000).get(0));
        // Scanning runs for 1.2 s so both scales in range are found before getDevices lists them.
        run(1200);
        String devices = (String) send("getDevices", "{}", 2000).get(0);
        assertTrue(devices, devices.contains(Scale.get(Scale.Kind.bodyFat).xsId) && devices.contains(Scale.get(Scale.Kind.kitchenBroadcast).xsId));
        assertEquals("0", send("stopScan", "{}", 2000).get(0));
        assertEquals(1, json(send("parseXsId", "{xsId:" + Scale.get(Scale.Kind.kitchenBroadcast).xsId + "}", 2000).get(0)).getInt("productType"));
    }

    @Test
    public void b5_gattAndBroadcastScalesConnect() throws Exception {
        connected(Scale.Kind.bodyFat);
        assertEquals("XS_03_0301_V1E_3_20240601", send("getHardwareInfo", "{}", 1000).get(0));
        send("disconnect", "{}", 500);
        // After disconnecting, the broadcast body-fat kind also connects with "0" answers.
        connected(Scale.Kind.bodyFatBroadcast);
    }

    @Test
    public void b6_everyBodyFatFuncReachesTheScaleAndItsAnswerComesBack() throws Exception {
        Scale s = connected(Scale.Kind.bodyFat);
        String id = "{xsId:" + s.xsId;
        // Three callback lists are subscribed with ms 0; they keep collecting for the rest of the
        // case.
        List<Object> results = op("bodyFatOperation", "setResultWeightCallback", "{}", 0);
        List<Object> temps = op("bodyFatOperation", "setTempWeightCallback", "{}", 0);
        List<Object> wifi = op("bodyFatOperation", "setWifiStateCallback", id + "}", 0);
        String user = ",uInfo:{userId:1,sex:1,age:30,height:175,weight:70,activityLevel:1,unit:1}}";
        // User 1 is set before measuring, and the later result carries userId 1.
        assertEquals("0", op("bodyFatOperation", "setUserInfo", id + user, 600).get(0));
        s.measure(new JSONObject("{gram:70300,resistance:520,heartRate:72}"));
        run(1200);
        // The one measurement produced three temporary weight callbacks within 1.2 s, plus a
        // result whose body fat rate is above 5.
        assertEquals(3, temps.size());
        JSONObject result = json(results.get(0));
        assertEquals(1, result.getInt("userId"));
        assertTrue(result.getJSONObject("bodyInfo").getDouble("bhBodyFatRate") > 5);
        // Each row holds a func name and the fields appended after the xsId. For the two algorithm
        // rows, user without its last character drops the closing brace, so uInfo ends inside the
        // object and the "}" added in the loop closes it, e.g. {xsId:..,algType:3,uInfo:{..}}.
        String[][] funcs = {{"getAllUser", ""}, {"getSupportFunc", ""}, {"getFunctionState", ""}, {"setFunctionHeartRate", ",isOpen:true"},
                {"setFunctionBaby", ",isOpen:true"}, {"setFunctionByType", ",type:9,isOpen:true"}, {"getRemainingPower", ""}, {"setVoiceVolume", ",volume:5"},
                {"getVoiceVolume", ""}, {"syncDate", ",minute:480"}, {"syncUserName", ",pin:1,type:1,name:'Li'"}, {"syncUserWeight", ",list:'[70.3]'"},
                {"syncUserTarget", ",pin:1,type:1,startTime:1,endTime:2,originalWeight:72.5,targetWeight:68,weightTime:1,weightStatus:1,originalFat:24,targetFat:20,fatTime:1,fatStatus:1"},
                {"syncSevenDayData", ",type:1,list:'[70.1]'"}, {"getWifiList", ",zone:0"}, {"configWifi", ",ssid:'XS-Home',psw:'x',address:'a',port:1"},
                {"getWifiConfigState", ""}, {"wifiOTA", ""}, {"getAlgStandard", ",algType:3" + user.substring(0, user.length() - 1)},
                {"getResultFourEleAlgDecode", ",resistance:520,algType:3" + user.substring(0, user.length() - 1)}, {"removeUser", ",userId:1"}, {"removeAllUser", ""}};
        // Each func only has to produce some answer within 1 s; the values of two are checked
        // next.
        for (String[] f : funcs) assertTrue(f[0], !op("bodyFatOperation", f[0], id + f[1] + "}", 1000).isEmpty()); // the SDK sends nothing for 500 ms after syncSevenDayData
        // Reads back the volume 5 that setVoiceVolume in the table wrote.
        assertEquals("{\"responseData\":5,\"code\":0}", op("bodyFatOperation", "getVoiceVolume", id + "}", 500).get(0));
        assertEquals("false", op("bodyFatOperation", "setFunctionHeartRate", id + ",isOpen:false}", 500).get(0)); // the state the scale set
        assertEquals(1, json(wifi.get(0)).getInt("responseData"));
        send("disconnect", "{}", 500);
        s.measure(new JSONObject("{gram:70100,resistance:515,pin:1}")); // kept by the scale until the app syncs
        connected(Scale.Kind.bodyFat);
        // After reconnecting, syncHistory for user 1 returns the 70100 g taken while the app was
        // disconnected.
        List<Object> history = op("bodyFatOperation", "syncHistory", id + ",userId:1}", 800);
        assertEquals(70100, json(history.get(0)).getJSONObject("responseData").getInt("gram"));
    }

    @Test
    public void b7_eightElectrodeResultIsComputed() throws Exception {
        Scale s = connected(Scale.Kind.bodyFatPro);
        List<Object> results = op("bodyFatProOperation", "setResultWeightCallback", "{}", 0);
        // User 2's information is set before measuring so the eight-electrode result can be
        // computed for her.
        op("bodyFatProOperation", "setUserInfo", "{xsId:" + s.xsId + ",uInfo:{userId:2,sex:0,age:28,height:165,weight:58,activityLevel:1,unit:1}}", 600);
        s.measure(new JSONObject("{gram:58200,heartRate:70,resistanceLeftHand20kHz:380,resistanceRightHand20kHz:375,resistanceLeftFoot20kHz:300,"
                + "resistanceRightFoot20kHz:305,resistanceBody20kHz:25,resistanceLeftHand100kHz:350,resistanceRightHand100kHz:345,resistanceLeftFoot100kHz:270,"
                + "resistanceRightFoot100kHz:275,resistanceBody100kHz:22}"));
        run(1200);
        JSONObject body = json(results.get(0)).getJSONObject("bodyInfo");
        assertTrue(body.getDouble("bhMuscleKgLeftArm") > 0 && body.getDouble("bhBodyFatKgTrunk") > 0);
        // The resistance list is the measurement's values reordered: right hand, left hand, right
        // foot, left foot, body at 20 kHz (375, 380, 305, 300, 25), then the same at 100 kHz (345,
        // 350, 275, 270, 22). Weight 58.2 matches the 58200 g measured.
        JSONObject alg = json(op("bodyFatProOperation", "getResultEightElectrodeAlg", "{xsId:" + s.xsId + ",uInfo:{userId:2,sex:0,age:28,height:165,weight:58.2,activityLevel:1,unit:1},"
                + "heartRate:70,resistance:'[375,380,305,300,25,345,350,275,270,22]'}", 1000).get(0)).getJSONObject("responseData");
        for (String k : new String[]{"bhBodyFatRate", "bhBodyFatKgTrunk", "bhMuscleKgLeftArm"}) assertEquals(k, body.getDouble(k), alg.getDouble(k), 0); // the same ten values, paired as the scale's
    }

    @Test
    public void b8_babyScaleOverGattAndBroadcast() throws Exception {
        Scale s = connected(Scale.Kind.baby);
        String id = "{xsId:" + s.xsId;
        List<Object> weights = op("babyOperation", "setWeightCallback", "{}", 0);
        assertEquals("0", op("babyOperation", "changeUser", id + ",userId:3}", 400).get(0));
        // unit 2 is the one the display check below reads as lb.
        assertEquals("0", op("babyOperation", "changeUnit", id + ",unit:2}", 400).get(0));
        assertTrue(json(op("babyOperation", "getSupportFunc", id + "}", 400).get(0)).getJSONObject("responseData").getBoolean("history"));
        s.measure(new JSONObject("{gram:3450,height:52}"));
        run(1200);
        // 3450 g is about 7.606 lb, shown as "7.61". Index 3 is the fourth callback received since
        // subscribing.
        assertEquals("7.61", json(weights.get(3)).getString("display")); // lb
        assertEquals(3, json(weights.get(3)).getInt("userId"));
        send("disconnect", "{}", 500);
        // Measured while disconnected; after reconnecting, syncHistory for user 3 returns the 3500
        // g.
        s.measure(new JSONObject("{gram:3500,height:53}"));
        connected(Scale.Kind.baby);
        assertEquals(3500, json(op("babyOperation", "syncHistory", id + ",userId:3}", 600).get(0)).getJSONObject("responseData").getInt("gram"));
        send("disconnect", "{}", 500);
        // The broadcast kind is measured right after connecting, and the newest callback carries
        // its 4200 g.
        connected(Scale.Kind.babyBroadcast).measure(new JSONObject("{gram:4200}"));
        run(1500);
        assertEquals(4200, json(weights.get(weights.size() - 1)).getInt("gram"));
    }

    @Test
    public void b9_kitchenScaleOverGattAndBroadcast() throws Exception {
        Scale s = connected(Scale.Kind.kitchen);
        String id = "{xsId:" + s.xsId;
        List<Object> weights = op("kitchenOperation", "setWeightCallback", "{}", 0);
        assertEquals(new JSONArray("[6,8,2,9,12]").toString(), json(op("kitchenOperation", "getSupportUnits", id + "}", 400).get(0)).getJSONArray("responseData").toString());
        // The 125 g reading is followed by zeroClearing, so the later 325 g reads as 325 - 125 =
        // 200.0 g net.
        s.measure(new JSONObject("{gram:125}"));
        run(1200);
        assertEquals("0", op("kitchenOperation", "zeroClearing", id + "}", 400).get(0));
        assertEquals("0", op("kitchenOperation", "changeUnit", id + ",unit:8}", 400).get(0));
        // Unit 3 is not in the supported list above, so the answer is not "0". The weight read
        // later still reports unit 8.
        assertEquals("30000", op("kitchenOperation", "changeUnit", id + ",unit:3}", 400).get(0));
        s.measure(new JSONObject("{gram:325}"));
        run(1200);
        // The eighth callback carries the tared 200 g, the unit 8 display, and both the overload
        // and stable flags.
        assertEquals("{\"gram\":200.0,\"display\":\"7\",\"unit\":8,\"overload\":false,\"stable\":true}", weights.get(7));
        send("disconnect", "{}", 500);
        connected(Scale.Kind.kitchenBroadcast).measure(new JSONObject("{gram:480}"));
        run(1500);
        assertEquals(480, json(weights.get(weights.size() - 1)).getInt("gram"));
    }

    @Test
    public void b10_heightMeterMeasures() throws Exception {
        Scale s = connected(Scale.Kind.height);
        List<Object> heights = op("heightOperation", "setMeasureCallback", "{}", 0);
        s.measure(new JSONObject("{height:172.5}"));
        run(1200);
        // The fourth measure callback carries the height as the string "172.5".
        assertEquals("172.5", json(heights.get(3)).getString("height"));
    }

    @Test
    public void b11_tapeMeasuresAndCircumferencesAreComputed() throws Exception {
        Scale s = connected(Scale.Kind.tape);
        List<Object> lengths = op("tapOperation", "setMeasureCallback", "{}", 0);
        // The tape's changeUnit takes no xsId.
        assertEquals("0", op("tapOperation", "changeUnit", "{unit:1}", 400).get(0));
        s.measure(new JSONObject("{length:80.5}"));
        run(1200);
        assertTrue(json(lengths.get(3)).getBoolean("lockTag"));
        // The calculation runs from the supplied user and circumference values alone.
        JSONObject c = json(op("tapOperation", "calcCircumferenceAlgDecode", "{uInfo:{sex:1,age:30,height:175,weight:70},circumference:{bhWaistCircumference:82,bhHipCircumference:98,"
                + "bhChestCircumference:96,bhNeckCircumference:38}}", 2000).get(0));
        // Waist over hip is 82 / 98 = 0.837, which rounds to 0.84 within the 0.01 allowed.
        assertEquals(0.84, c.getDouble("bhWHR"), 0.01);
    }

    @Test
    public void b13_scanningResumesAfterBluetoothIsTurnedOffAndOn() throws Exception {
        send("initSDK", "{}", 100);
        send("startScan", "{}", 2000);
        Scale.bluetooth(false);
        // The tape comes into range while the phone's Bluetooth is off.
        Scale.get(Scale.Kind.tape).in(); // comes in range while the phone's Bluetooth is off
        run(1000);
        // Nothing is listed while Bluetooth stays off.
        assertEquals("[]", send("getDevices", "{}", 2000).get(0));
        Scale.bluetooth(true);
        run(4000);
        // Four seconds after Bluetooth returns, the tape is listed with no new startScan, so the
        // earlier scan has resumed.
        assertTrue(((String) send("getDevices", "{}", 2000).get(0)).contains(Scale.get(Scale.Kind.tape).xsId));
    }

    @Test
    public void connectingAScaleThatIsNotInRangeTimesOut() throws Exception {
        send("initSDK", "{}", 100);
        // The 10.5 s wait, far longer than elsewhere, leaves room for the connect attempt to give
        // up and answer.
        assertEquals("11005", send("connect", "{xsId:" + Scale.get(Scale.Kind.bodyFat).xsId + "}", 10500).get(0)); // DEVICE_NOT_FOUND
    }

    @Test
    public void operatingWithNoScaleConnected() throws Exception {
        send("initSDK", "{}", 100);
        // With no scale connected, getHardwareInfo answers an empty string rather than an error
        // code.
        assertEquals("", send("getHardwareInfo", "{}", 2000).get(0));
        assertEquals(20000, json(op("bodyFatOperation", "syncHistory", "{xsId:" + Scale.get(Scale.Kind.bodyFat).xsId + "}", 2000).get(0)).getInt("code")); // USER_INFO_NOT_SET
    }

    @Test
    public void bluetoothOffIsReported() throws Exception {
        send("initSDK", "{}", 100);
        Scale.bluetooth(false);
        assertEquals("11004", send("connect", "{xsId:" + Scale.get(Scale.Kind.bodyFat).xsId + "}", 2000).get(0)); // BLE_OFF
    }
}
