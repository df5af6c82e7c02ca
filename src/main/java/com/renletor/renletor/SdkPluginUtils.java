/*
 * Routes named requests from a uni-app JavaScript layer to Bluetooth scale operations, permission
 * prompts, WxUtils, JPush, step counting, camera heart rate, speech and HuaweiUtils, and answers
 * through a callback with plain strings or Gson JSON. init must run first: it builds mGson, starts
 * two HandlerThreads and creates bodyUtils. doReceive wraps each request in an OpData and posts it
 * to the uni-core-work thread, whose handler calls receive one request at a time and turns any
 * escaping exception into an "error-" reply. Devices reported during a scan go to the second
 * thread, which keeps them in a map keyed by xsId that getDevices copies. Fields such as
 * currentDevice, otaType and locationReceiver carry state from one event to later ones.
 */
package com.renletor.renletor;

import android.Manifest;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.content.IntentFilter;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.os.HandlerCompat;

import hybrid.bluetooth.SdkCodeCallback;

import com.example.jnipack.Circumference;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.renletor.renletor.calrania.HealthData;
import com.renletor.renletor.calrania.HuaweiActivity;
import com.renletor.renletor.calrania.HuaweiUtils;
import com.renletor.renletor.operation.BodyUtils;
import com.example.xs_flutter_lib.NotificationsUtils;
import com.example.xs_flutter_lib.permission.PermissionUtils;
import com.renletor.renletor.unimodule.MyUniJSCallback;
import com.renletor.renletor.wechat.WxUtils;
import com.example.xs_flutter_lib.heartrate.CameraHeartRateAnalyzer;
import com.example.xs_flutter_lib.heartrate.OnImageCallback;
import com.drarebex.heartrate.TextToSpeechHelper;
import com.ss.bluetooth.callback.ConnectCallback;
import com.ss.bluetooth.callback.ICallback;
import com.ss.bluetooth.data.XsBabyHistoryTestInfo;
import com.ss.bluetooth.data.XsBabyTestInfo;
import com.ss.bluetooth.data.XsBaseData;
import com.ss.bluetooth.data.XsDeviceInfo;
import com.ss.bluetooth.data.XsHeightTestInfo;
import com.ss.bluetooth.data.XsKitchenTestInfo;
import com.ss.bluetooth.data.XsTapStandardInfo;
import com.ss.bluetooth.data.XsTapTestInfo;
import com.ss.bluetooth.data.XsUserInfo;
import com.ss.bluetooth.plugin.dfu.IDfu;
import com.ss.bluetooth.plugin.dfu.MyDFUTaskCallback;
import com.ss.bluetooth.sscore.XsBluetoothManager;
import com.ss.bluetooth.sscore.operation.HeightOperation;
import com.ss.bluetooth.sscore.operation.TapOperation;
import com.ss.bluetooth.sscore.operation.baby.BabyBLEOperation;
import com.ss.bluetooth.sscore.operation.baby.BabyBrocastOperation;
import com.ss.bluetooth.sscore.operation.body.BodyFatBLEOperation;
import com.ss.bluetooth.sscore.operation.body.BodyFatBrocastOperation;
import com.ss.bluetooth.sscore.operation.body.BodyFatProBLEOperation;
import com.ss.bluetooth.sscore.operation.kitchen.KitchenBrocastOperation;
import com.ss.bluetooth.sscore.operation.kitchen.KitchenOperation;
import com.ss.bluetooth.ssenum.BluetoothStateEnum;
import com.ss.bluetooth.ssenum.DeviceConType;
import com.ss.bluetooth.ssenum.DeviceStatus;
import com.ss.bluetooth.ssenum.SSdkCode;
import com.tencent.bugly.crashreport.CrashReport;
import com.tencent.mm.opensdk.modelbiz.SubscribeMessage;
import com.xs.base.utils.SharedPreferencesUtil;
import com.xs.blecheck.check.CheckBean;
import com.xs.blecheck.check.CheckUtils;
import com.xs.jpush.JPush;
import com.xs.jpush.JPushCallback;
import com.xs.step.MyForegroundService;
import com.xs.step.OnServiceCallback;
import com.xshq.sdk.model.DeviceInfo;

import io.dcloud.feature.uniapp.bridge.UniJSCallback;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The single enum constant makes instance the one shared dispatcher, so all state below is shared
 * by every caller and every thread that reaches it.
 */
public enum SdkPluginUtils {
    instance;

    private static final String TAG = "SdkPluginUtils";

    /**
     * Handler of the uni-core-work thread. CoreThread declares no handler of its own, so its
     * onLooperPrepared assigns this field. doReceive posts requests through it, and the
     * firmware-update timeout is scheduled on it.
     */
    private Handler handler;
    /**
     * Thread that gathers scanned devices; null until init runs, so doReceive and the scan events
     * need init first.
     */
    private MyHandlerThread myHandlerThread;
    /**
     * Built in init with serializeNulls, so null fields show up as null in JSON replies; any event
     * that serializes before init would hit a null reference here.
     */
    Gson mGson;
    /**
     * The operation instances are created once with the enum, registered by name with
     * XsBluetoothManager in initSDK, and reused by the per-device handlers below.
     */
    private BodyFatBLEOperation bodyFatBLEOperation = new BodyFatBLEOperation();
    private BodyFatProBLEOperation bodyFatProBLEOperation = new BodyFatProBLEOperation();
    private BodyFatBrocastOperation bodyFatBrocastOperation = new BodyFatBrocastOperation();
    /**
     * Created in init from the three body-fat operations and mGson; the bodyFatOperation and
     * bodyFatProOperation events go through it.
     */
    private BodyUtils bodyUtils;
    private KitchenBrocastOperation kitchenOperation = new KitchenBrocastOperation();
    private BabyBrocastOperation babyBrocastOperation = new BabyBrocastOperation();
    private BabyBLEOperation babyBLEOperation = new BabyBLEOperation();
    private TapOperation tapOperation = new TapOperation();
    private HeightOperation heightOperation = new HeightOperation();
    /**
     * Set by the connect event from parseXsId and null until the first connect. bodyFatOperation
     * reads it to choose broadcast or BLE handling, and getHardwareInfo uses its xsId as the key
     * for stored algorithm info.
     */
    private XsDeviceInfo currentDevice;
    /**
     * Kind of the last firmwareUpdate request; -1 means none yet, and cancelUpdate acts only on 1
     * or 2.
     */
    private int otaType = -1;
    /**
     * Fetched once from the manager when the enum is created; firmwareUpdate and cancelUpdate
     * drive the same executor.
     */
    private IDfu dfu = XsBluetoothManager.instance.getDfuExecutor();

    private Handler mainHandle = new Handler(Looper.getMainLooper());

    /**
     * Runs receive for the requests posted by doReceive.
     */
    private CoreThread myUniCoreThread;

    /**
     * FLAG_ACTIVITY_NEW_TASK lets a non-Activity context start the viewer. resolveActivity checks
     * for a handler first, so startActivity is not reached when no app can open the URL and a
     * short toast is shown instead.
     */
    public static void openUrlInBrowser(Context context, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (intent.resolveActivity(context.getPackageManager()) != null) {
            context.startActivity(intent);
        } else {
            Toast.makeText(context, "未找到浏览器应用", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * @return 0 表示开启，-1 表示没有开启
     */
    public final int getNotificationState(Context context) {
        // Asks through the application context, so the answer does not depend on which context is
        // passed in.
        NotificationManagerCompat manager = NotificationManagerCompat.from(context.getApplicationContext());
        boolean enabled = manager.areNotificationsEnabled();
        if (enabled) {
            return 0;
        } else {
            return -1;
        }
    }

    /**
     * 处理宝宝秤操作
     * @param data 传入的data数据
     * @param uniCallback uniapp回调
     * @param operation 宝宝秤操作实例
     * @throws JSONException JSON解析异常
     */
    public final void handleBabyOperation(Object data, MyUniJSCallback uniCallback, BabyBLEOperation operation) throws JSONException {
        // Reads func and, for commands, a data object holding xsId and further fields. Each
        // recognised func makes one SDK call whose callback sends the result back; an unknown func
        // does nothing and sends no reply. A command without a data object leaves jsonObject2 null
        // and throws NullPointerException, which escapes to CoreThread.
        JSONObject jsonObject = new JSONObject(data.toString());
        String func = jsonObject.optString("func");
        if ("setWeightCallback".equals(func)) {
            operation.setWeightCallback((new ICallback<XsBaseData<XsBabyTestInfo>>() {
                public void onCall(XsBaseData response) {
                    // Only the response data is serialized, not the XsBaseData wrapper;
                    // invokeAndKeepAlive lets every later weight reading reach the same JS
                    // callback.
                    uniCallback.invokeAndKeepAlive(mGson.toJson(response.getResponseData()));
                }
            }));
        }

        if ("syncHistory".equals(func)) {
            JSONObject jsonObject2 = jsonObject.optJSONObject("data");
            String xsId = jsonObject2.optString("xsId");
            int babyId = jsonObject2.optInt("userId");
            operation.syncHistory(xsId, babyId, new ICallback<XsBaseData<XsBabyHistoryTestInfo>>() {
                @Override
                public void onCall(XsBaseData response) {
                    // Serializes the whole XsBaseData with a plain Gson instead of mGson, so null
                    // fields are left out of this reply.
                    uniCallback.invokeAndKeepAlive(new Gson().toJson(response));
                }
            });
        }

        if ("changeUser".equals(func)) {
            JSONObject jsonObject2 = jsonObject.optJSONObject("data");
            String xsId = jsonObject2.optString("xsId");
            int babyId = jsonObject2.optInt("userId");
            operation.changeUser(xsId, babyId, new ICallback<XsBaseData<SSdkCode>>() {

                @Override
                public void onCall(XsBaseData response) {
                    // Replies with the SSdkCode carried in the data when there is one, otherwise
                    // with the wrapper's own code, so a reply is sent even when the data is null.
                    SSdkCode retData = (SSdkCode) response.getResponseData();
                    if(retData != null){
                        uniCallback.invokeAndKeepAlive(retData.getCode() + "");
                    }else {
                        uniCallback.invokeAndKeepAlive(response.getCode() + "");
                    }
                }

            });
        }

        if ("changeUnit".equals(func)) {
            JSONObject jsonObject2 = jsonObject.optJSONObject("data");
            String xsId = jsonObject2.optString("xsId");
            int unit = jsonObject2.optInt("unit");
            operation.changeUnit(xsId, unit, new ICallback<XsBaseData<SSdkCode>>() {
                @Override
                public void onCall(XsBaseData response) {
                    SSdkCode retData = (SSdkCode) response.getResponseData();
                    if(retData != null){
                        uniCallback.invokeAndKeepAlive(retData.getCode() + "");
                    }else {
                        uniCallback.invokeAndKeepAlive(response.getCode() + "");
                    }
                }
            });
        }

        if ("holdWeight".equals(func)) {
            JSONObject jsonObject2 = jsonObject.optJSONObject("data");
            String xsId = jsonObject2.optString("xsId");
            operation.holdWeight(xsId, new ICallback<XsBaseData<SSdkCode>>() {
                @Override
                public void onCall(XsBaseData response) {
                    SSdkCode retData = (SSdkCode) response.getResponseData();
                    if(retData != null){
                        uniCallback.invokeAndKeepAlive(retData.getCode() + "");
                    }else {
                        uniCallback.invokeAndKeepAlive(response.getCode() + "");
                    }
                }

            });
        }

        if ("syncDate".equals(func)) {
            JSONObject jsonObject2 = jsonObject.optJSONObject("data");
            String xsId = jsonObject2.optString("xsId");

            Calendar calendar = Calendar.getInstance();
            int year = calendar.get(Calendar.YEAR);
            int hour = calendar.get(Calendar.HOUR_OF_DAY);


            Calendar yearStart = Calendar.getInstance();
            // Day 0 of January rolls back to the last day of the previous year at 00:00, with
            // seconds and milliseconds left as getInstance set them. Dividing the elapsed
            // milliseconds by one day's 86,400,000 then gives a 1-based day of the year: at 10:00
            // on the year's first day the span is 34 hours, so day is 1.
            yearStart.set(year, Calendar.JANUARY, 0, 0, 0);
            int day = (int) ((calendar.getTimeInMillis() - yearStart.getTimeInMillis()) / (24 * 60 * 60 * 1000));
            Log.i(TAG, "parseBabyScaleOperation: day:"+day +" year:"+(year-2000));
            // The year is sent as its offset from 2000, together with the current hour and zero
            // for minutes and seconds.
            operation.syncDate(xsId, year-2000, day, hour, 0, 0, new ICallback<XsBaseData<SSdkCode>>() {
                @Override
                public void onCall(XsBaseData response) {
                    SSdkCode retData = (SSdkCode) response.getResponseData();
                    if(retData != null){
                        uniCallback.invokeAndKeepAlive(retData.getCode() + "");
                    }else {
                        uniCallback.invokeAndKeepAlive(response.getCode() + "");
                    }
                }
            });
        }
    }

    /**
     * 处理身高仪操作
     * @param data 传入的data数据
     * @param uniCallback uniapp回调
     */
    public final void handleHeightOperation(Object data, MyUniJSCallback uniCallback) throws JSONException {
        // Only setMeasureCallback is handled; any other func is ignored without a reply. Each
        // measurement is logged and then sent as mGson JSON through the kept-alive callback.
        JSONObject jsonObject = new JSONObject(data.toString());
        String func = jsonObject.optString("func");
        if ("setMeasureCallback".equals(func)) {

            heightOperation.setMeasureCallback(new ICallback<XsHeightTestInfo>() {

                @Override
                public void onCall(XsHeightTestInfo response) {
                    Log.i(TAG, "onCall: "+mGson.toJson(response));
                    uniCallback.invokeAndKeepAlive(mGson.toJson(response));
                }
            });
        }
    }



    /**
     * 处理厨房秤秤操作
     * @param data 传入的data数据
     * @param uniCallback uniapp回调
     * @param operation 厨房秤操作实例
     * @throws JSONException JSON解析异常
     */
    public final void handleKitchenOperation(Object data, MyUniJSCallback uniCallback, KitchenOperation operation) throws JSONException {
        // Uses the same func dispatch as the baby handler, but KitchenOperation hands the test
        // info or SSdkCode to the callbacks directly, except getSupportUnits, which returns an
        // XsBaseData.
        JSONObject jsonObject = new JSONObject(data.toString());
        String func = jsonObject.optString("func");
        if ("setWeightCallback".equals(func)) {

            operation.setWeightCallback(new ICallback<XsKitchenTestInfo>() {
                public void onCall(XsKitchenTestInfo response) {
                    uniCallback.invokeAndKeepAlive(mGson.toJson(response));
                }
            });
        }

        if ("zeroClearing".equals(func)) {
            JSONObject jsonObject2 = jsonObject.optJSONObject("data");
            String xsId = jsonObject2.optString("xsId");
            // The zero-clearing result is sent back as the numeric code of the SSdkCode.
            operation.zeroClearing(xsId, new ICallback<SSdkCode>() {
                public void onCall(SSdkCode response) {
                    uniCallback.invokeAndKeepAlive(response.getCode() + "");
                }
            });
        }

        if ("getSupportUnits".equals(func)) {
            JSONObject jsonObject2 = jsonObject.optJSONObject("data");
            String xsId = jsonObject2.optString("xsId");
            operation.getSupportUnits(xsId, new ICallback<XsBaseData>() {
                public void onCall(XsBaseData response) {
                    // getSupportUnits answers with invoke and the whole serialized XsBaseData,
                    // while the other kitchen funcs keep the callback alive.
                    uniCallback.invoke(mGson.toJson(response));
                }
            });
        }

        if ("changeUnit".equals(func)) {
            JSONObject jsonObject2 = jsonObject.optJSONObject("data");
            String xsId = jsonObject2.optString("xsId");
            int unit = jsonObject2.optInt("unit");
            operation.changeUnit(xsId, unit, new ICallback<SSdkCode>() {
                public void onCall(SSdkCode response) {
                    uniCallback.invokeAndKeepAlive(response.getCode() + "");
                }
            });
        }
    }

    /**
     * 处理口袋尺的操作
     */
    public final void handleTapOperation(Object data, MyUniJSCallback uniCallback) throws JSONException {
        // Tap commands pass an empty string where the other operations pass an xsId.
        JSONObject jsonObject = new JSONObject(data.toString());
        String func = jsonObject.optString("func");
        if ("setMeasureCallback".equals(func)) {

            tapOperation.setMeasureCallback(new ICallback<XsTapTestInfo>() {

                @Override
                public void onCall(XsTapTestInfo response) {
                    Log.i(TAG, "onCall: "+mGson.toJson(response));
                    uniCallback.invokeAndKeepAlive(mGson.toJson(response));
                }
            });
        }

        if ("changeUnit".equals(func)) {
            int unit = jsonObject.optJSONObject("data").optInt("unit");
            // The result goes to an SdkCodeCallback wrapping uniCallback rather than to an inline
            // callback.
            tapOperation.changeUnit("",unit,new SdkCodeCallback(uniCallback));
        }

        if ("calcCircumferenceAlgDecode".equals(func)) {
            JSONObject dataObject = jsonObject.optJSONObject("data");
            JSONObject uInfoObject = dataObject.optJSONObject("uInfo");
            JSONObject circumferenceObject = dataObject.optJSONObject("circumference");
            // uInfo and circumference are mapped by Gson from their JSON objects by field name. If
            // either object is missing, toString on null throws NullPointerException, which
            // escapes to CoreThread.
            XsUserInfo uInfo = mGson.fromJson(uInfoObject.toString(), XsUserInfo.class);
            Circumference circumference = mGson.fromJson(circumferenceObject.toString(), Circumference.class);

            tapOperation.calcCircumferenceAlgDecode("", uInfo, circumference, new ICallback<XsTapStandardInfo>() {

                @Override
                public void onCall(XsTapStandardInfo response) {
                    // The computed standard info is sent once with invoke.
                    uniCallback.invoke(mGson.toJson(response));
                }
            });

        }
    }

    /**
     * Tears down the Bluetooth manager, then unregisters the location receiver if initSDK
     * registered it. Clearing isReceiverRegistered lets a later initSDK register a new one.
     * Failures from unregisterReceiver are printed and ignored. The destroy event inside receive
     * performs only the first step.
     */
    public void destroy(Context context) {
        XsBluetoothManager.instance.destroy();
        try {
            if (isReceiverRegistered && locationReceiver != null) {
                context.unregisterReceiver(locationReceiver);
                isReceiverRegistered = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public boolean doReceive(Context context, String action, Object data, UniJSCallback callback) {
        // The message is obtained from the device thread's handler, but sendMessage on the core
        // handler makes that handler its target. The request therefore runs on uni-core-work
        // rather than on the device thread, whose handler would cast obj to XsDeviceInfo. Requests
        // run in arrival order, and this method returns true before any of them has run.
        Message message = myHandlerThread.handler.obtainMessage(1, new OpData(context, action, data, callback));
        handler.sendMessage(message);
        return true;
    }


    /**
     * Created and registered by the first initSDK; onLocationStateChange hands it the JS callback,
     * so that event needs initSDK to have run.
     */
    private LocationReceiver locationReceiver;
    private boolean isReceiverRegistered = false;

    /**
     * Requests activity recognition like applySportPermission, but only logs the outcome instead
     * of sending it back to JS.
     */
    public void grant() {
        PermissionUtils.permission(Manifest.permission.ACTIVITY_RECOGNITION)
                .callback(new PermissionUtils.FullCallback() {
                    @Override
                    public void onGranted(List<String> granted) {
                        Log.i(TAG, "onGranted: " + 0);
                    }

                    @Override
                    public void onDenied(List<String> deniedForever, List<String> denied) {
                        int state;
                        if (denied.size() > 0) {
                            state = 1;
                        } else {
                            state = 0;
                        }
                        if (deniedForever.size() > 0) {
                            state = 2;
                        }
                        Log.i(TAG, "onGranted: " + state);
                    }

                }).request();
    }

    private List<XsDeviceInfo> scannedDevices = new ArrayList<>();

    /**
     * 根据事件名分发 uni 端的请求
     */
    @RequiresApi(api = Build.VERSION_CODES.S)
    public boolean receive(Context context, String action, Object data, MyUniJSCallback uniCallback) {
        SdkEvent sdkEvent;
        // These singletons are fetched once per call and used by several cases below.
        PermissionChecker permissionChecker = PermissionChecker.INSTANCE;
        TextToSpeechHelper.Companion companion = TextToSpeechHelper.Companion;
        JPush jPush = JPush.INSTANCE;

        try {
            sdkEvent = SdkEvent.valueOf(action);
            Log.i(TAG, "sdkEvent:" + sdkEvent + "data:" + data.toString());
            switch (sdkEvent) {
                case initSDK: {
                    // Registers the location-provider receiver only on the first initSDK. On a
                    // registration error the flag stays false, so a later initSDK tries again.
                    if (!isReceiverRegistered) {
                        try {
                            IntentFilter filter = new IntentFilter(LocationManager.PROVIDERS_CHANGED_ACTION);
                            filter.addAction(Intent.ACTION_PROVIDER_CHANGED);
                            locationReceiver = new LocationReceiver();
                            context.registerReceiver(locationReceiver, filter);
                            isReceiverRegistered = true;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    XsBluetoothManager manager = XsBluetoothManager.instance;
                    int initCode = manager.initSDK(context);
                    // Device discovery is hooked up only when initSDK returns 0; the operations
                    // are registered and the code is returned either way.
                    if (initCode == 0) {
                        manager.onDeviceFound("uni", new ICallback<XsDeviceInfo>() {
                            @Override
                            public void onCall(XsDeviceInfo response) {
                                // Each found device is queued to the device thread, which stores
                                // it under its xsId.
                                Message message = myHandlerThread.handler.obtainMessage(1, response);
                                myHandlerThread.handler.sendMessage(message);
                            }
                        });
                    }
                    // The manager knows each operation by the name it is registered under here.
                    manager.registOperation("bodyFatBLEOperation", bodyFatBLEOperation);
                    manager.registOperation("bodyFatProBLEOperation", bodyFatProBLEOperation);
                    manager.registOperation("bodyFatBrocastOperation", bodyFatBrocastOperation);
                    manager.registOperation("kitchenOperation", kitchenOperation);
                    manager.registOperation("babyBrocastOperation", babyBrocastOperation);
                    manager.registOperation("babyBLEOperation", babyBLEOperation);
                    manager.registOperation("heightOperation", heightOperation);
                    manager.registOperation("tapOperation", tapOperation);
                    // The init code is returned as a decimal string.
                    uniCallback.invoke("" + initCode);
                    break;
                }
                case thirdLogin: {
                    JSONObject jsonObject = new JSONObject(data.toString());
                    String type = jsonObject.getString("type");
                    if ("wx".equals(type)) {
                        WxUtils wxUtils = WxUtils.instance;
                        // When WxUtils reports no WeChat support, the reply is a JSON map with
                        // data "wx not install" and code "-5"; any type other than "wx" goes
                        // through UmengUtils instead.
                        if (!wxUtils.isSupportWx()) {
                            Map<String, String> map = new HashMap<>();
                            map.put("data", "wx not install");
                            map.put("code", "-5");
                            uniCallback.invoke(mGson.toJson(map));
                        } else {
                            wxUtils.login(uniCallback);
                        }
                    } else {
                        UmengUtils umengUtils = UmengUtils.instance;
                        umengUtils.register(context, uniCallback);
                        umengUtils.setUi();
                        umengUtils.setAuthSDKInfo();
                        umengUtils.checkEnvAvailable();
                    }
                    break;
                }
                case isSupportWx: {
                    Boolean flag = WxUtils.instance.isSupportWx();
                    // Gson writes the Boolean as the JSON text true or false.
                    uniCallback.invoke(mGson.toJson(flag));
                    break;
                }
                case applyPermission: {
                    // Asks for the three Bluetooth permissions in one request; "0" is sent only
                    // from onGranted.
                    PermissionUtils.permission(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH).callback(new PermissionUtils.FullCallback() {
                        @Override
                        public void onGranted(List<String> granted) {
                            uniCallback.invoke(("" + 0));
                            Log.i(TAG, "onGranted: " + 0);
                        }

                        @Override
                        public void onDenied(List<String> deniedForever, List<String> denied) {
                            // Maps the outcome to 0, 1 or 2. The value is 1 when anything is
                            // denied and 2 when anything is denied forever; the forever check runs
                            // last, so it wins. With deniedForever=[BLUETOOTH_SCAN] and
                            // denied=[BLUETOOTH_CONNECT] the state is 2.
                            int state;
                            if (denied.size() > 0) {
                                state = 1;
                            } else {
                                state = 0;
                            }
                            if (deniedForever.size() > 0) {
                                state = 2;
                            }
                            uniCallback.invoke(("" + state));
                            Log.i(TAG, "onGranted: " + state);
                        }

                    }).request();
                }
                break;
                case applyLocationPermission: {
                    // Requests the whole location permission group and answers with the same 0/1/2
                    // states.
                    PermissionUtils.permission(Manifest.permission_group.LOCATION).callback(new PermissionUtils.FullCallback() {
                        @Override
                        public void onGranted(List<String> granted) {
                            uniCallback.invoke(("" + 0));
                            Log.i(TAG, "onGranted: " + 0);
                        }

                        @Override
                        public void onDenied(List<String> deniedForever, List<String> denied) {
                            int state;
                            if (denied.size() > 0) {
                                state = 1;
                            } else {
                                state = 0;
                            }
                            if (deniedForever.size() > 0) {
                                state = 2;
                            }
                            uniCallback.invoke(("" + state));
                            Log.i(TAG, "onGranted: " + state);
                        }

                    }).request();
                    break;
                }
                case applySportPermission: {
                    // Requests the same permission as grant(), but sends the 0/1/2 state back to
                    // JS.
                    PermissionUtils.permission(Manifest.permission.ACTIVITY_RECOGNITION).callback(new PermissionUtils.FullCallback() {
                        @Override
                        public void onGranted(List<String> granted) {
                            uniCallback.invoke(("" + 0));
                            Log.i(TAG, "onGranted: " + 0);
                        }

                        @Override
                        public void onDenied(List<String> deniedForever, List<String> denied) {
                            int state;
                            if (denied.size() > 0) {
                                state = 1;
                            } else {
                                state = 0;
                            }
                            if (deniedForever.size() > 0) {
                                state = 2;
                            }
                            uniCallback.invoke(("" + state));
                            Log.i(TAG, "onGranted: " + state);
                        }

                    }).request();
                    break;
                }
                case onConnectionStateChange: {  //监听连接状态
                    // Registered under the "uni" tag. Only connected is reported as state 1; every
                    // other status becomes state 0, and the device's xsId is included in both
                    // cases.
                    XsBluetoothManager.instance.onConnectionStateChange("uni", new ConnectCallback() {
                        @Override
                        public void onStatus(DeviceInfo device, DeviceStatus status) {
                            String xsId = device.getXsId();
                            Map<String, Object> map = new HashMap<>();
                            Log.i(TAG, "onConnectionStateChange: "+status);
                            if (status == DeviceStatus.connected) {
                                map.put("state", 1);
                                map.put("xsId", xsId);
                                uniCallback.invokeAndKeepAlive(mGson.toJson(map));
                            } else {
                                map.put("state", 0);
                                map.put("xsId", xsId);
                                uniCallback.invokeAndKeepAlive(mGson.toJson(map));
                            }
                        }
                    });
                    break;
                }
                case onBluetoothStateChange: {  //监听蓝牙状态
                    XsBluetoothManager.instance.onBluetoothStateChange("uni", new ICallback<BluetoothStateEnum>() {
                        @Override
                        public void onCall(BluetoothStateEnum response) {
                            Log.i(TAG, "onBluetoothStateChange: " + response);
                            // Only powerOn answers "1"; every other Bluetooth state answers "0".
                            if (response == BluetoothStateEnum.powerOn) {
                                uniCallback.invokeAndKeepAlive(("1"));
                            } else {
                                uniCallback.invokeAndKeepAlive(("0"));
                            }

                        }
                    });
                    break;
                }
                case onLocationStateChange: {
                    // Only stores the callback on the receiver created by initSDK; the receiver
                    // sends the location updates through it.
                    locationReceiver.setDcUniMPJSCallback(uniCallback);
                    break;
                }
                case startScan: {
                    // Drops device messages still queued on the device thread, then empties the
                    // map, so devices from an earlier scan do not reappear in getDevices. The scan
                    // code is returned as a string.
                    myHandlerThread.handler.removeMessages(1);
                    myHandlerThread.clearDevices();
                    int scanCode = XsBluetoothManager.instance.startScan();
                    uniCallback.invoke(scanCode + "");
                    Log.i(TAG, "startScan: " + scanCode);
                    break;
                }
                case stopScan: {
                    XsBluetoothManager.instance.stopScan();
                    uniCallback.invoke("0");
                    break;
                }
                case getDevices: {
                    // A snapshot copy, so scanning can keep adding devices while this list is
                    // serialized.
                    List<XsDeviceInfo> devices = myHandlerThread.getDevices();
                    String json = mGson.toJson(devices);
                    uniCallback.invoke((json));
                    break;
                }
                case getConWiFi: {
                    String ssid = null;
                    try {
                        // On failure ssid stays null, and the reply is the JSON text null.
                        ssid = ConnectedWifiUtil.getConnectedWifiSsid(context);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    Log.i(TAG, "receive: " + ssid);
                    uniCallback.invoke(mGson.toJson(ssid));

                    break;
                }
                case bluetoothPowerState: {
                    try {
                        JSONObject checkBluetooth = new JSONObject(data.toString());
                        // Both types use the check result for kind 1. Type 1, the default, answers
                        // "1" when the code is 0; any other type answers "1" when the code is 1.
                        // Any other code answers "0" for both types, and errors answer "error: "
                        // plus the message.
                        int type = checkBluetooth.optInt("type", 1);
                        int checkCode = permissionChecker.check(context, 1);
                        String result;
                        if (type == 1) {
                            boolean isOpen = checkCode == 0;
                            result = isOpen ? "1" : "0";
                            uniCallback.invoke(result);
                            Log.i(TAG, "bluetoothPowerState: 检查开启状态 = " + isOpen);
                        } else {
                            boolean isClosed = checkCode == 1;
                            result = isClosed ? "1" : "0";
                            uniCallback.invoke(result);
                            Log.i(TAG, "bluetoothPowerState: 检查关闭状态 = " + isClosed);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        uniCallback.invoke("error: " + e.getMessage());
                        Log.e(TAG, "bluetoothPowerState: JSON解析异常 = " + e.getMessage());
                    } catch (Exception e) {
                        e.printStackTrace();
                        uniCallback.invoke("error: " + e.getMessage());
                        Log.e(TAG, "bluetoothPowerState: 执行异常 = " + e.getMessage());
                    }
                    break;
                }
                case checkPermission: {
                    try {
                        JSONObject bluetoothAuthObject = new JSONObject(data.toString());
                        // type defaults to 2 and the check result is sent as an int; only parsing
                        // the data can throw here, and that failure answers 1.
                        int type = bluetoothAuthObject.optInt("type", 2);
                        uniCallback.invoke(permissionChecker.check(context, type));
                    } catch (JSONException e) {
                        e.printStackTrace();
                        uniCallback.invoke(1);
                    }
                    break;
                }
                case connect: {
                    JSONObject connectObject = new JSONObject(data.toString());
                    String xsId = connectObject.getString("xsId");
                    // currentDevice is replaced before connecting, so it names this device even if
                    // the connection later fails.
                    currentDevice = XsBluetoothManager.instance.parseXsId(xsId);
                    // isOverTime defaults to true, which picks connect; false picks
                    // connectWithoutOverTime. Both keep the callback alive and answer with the
                    // SSdkCode's numeric code.
                    boolean isOverTime = connectObject.optBoolean("isOverTime", true);
                    if (isOverTime) {
                        XsBluetoothManager.instance.connect(xsId, new ICallback<SSdkCode>() {
                            @Override
                            public void onCall(SSdkCode response) {
                                Log.i(TAG, "xsConnectDevice: " + response.name());
                                uniCallback.invokeAndKeepAlive(("" + response.getCode()));
                            }
                        });
                    } else {
                        XsBluetoothManager.instance.connectWithoutOverTime(xsId, new ICallback<SSdkCode>() {
                            @Override
                            public void onCall(SSdkCode response) {
                                Log.i(TAG, "xsConnectDevice: " + response.name());
                                uniCallback.invokeAndKeepAlive(("" + response.getCode()));
                            }
                        });
                    }
                    break;
                }
                case getHardwareInfo: {
                    XsBluetoothManager.instance.getHardwareInfo(new ICallback<String>() {
                        @Override
                        public void onCall(String response) {
                            // The raw hardware string is sent first; storing the algorithm info
                            // follows only when a device has been connected.
                            uniCallback.invoke((response));
                            if (currentDevice != null) {
                                String impId = currentDevice.getXsId();
                                String algInfo = "";

                                // With five or more underscore-separated parts, the second-to-last
                                // part is kept: "a_b_c_d_e" stores "bodyFatScaleAlg_d" under the
                                // device's xsId. A null, empty or shorter response stores an empty
                                // string, which overwrites any earlier value for that device.
                                if (response != null && !response.isEmpty()) {
                                    String[] split = response.split("_");
                                    if(split.length>=5){
                                        algInfo = "bodyFatScaleAlg_" +split[split.length-2];
                                    }



                                }
                                SharedPreferencesUtil.editor.putString(impId, algInfo).apply();
                            }
                        }
                    });
                    break;
                }
                case disconnect:
                    // Neither disconnect nor destroy sends a reply, and this destroy leaves the
                    // location receiver registered.
                    XsBluetoothManager.instance.disconnect();
                    break;
                case destroy:
                    XsBluetoothManager.instance.destroy();
                    break;
                case bodyFatOperation: {
                    // Broadcast-type devices use the broadcast operation; any other type, or no
                    // connected device, uses the BLE operation.
                    if (currentDevice != null && currentDevice.getConType() == DeviceConType.bleBroadcast) {
                        bodyUtils.handleFunction(data, uniCallback, bodyFatBrocastOperation);
                    } else {
                        bodyUtils.handleFunction(data, uniCallback, bodyFatBLEOperation);
                    }
                    break;
                }
                case bodyFatProOperation: {
                    bodyUtils.handleFunction(data, uniCallback, bodyFatProBLEOperation);
                    break;
                }
                case babyOperation: {
                    // Baby commands are always sent to the BLE baby operation.
                    handleBabyOperation(data, uniCallback, babyBLEOperation);
                    break;
                }
                case kitchenOperation: {
                    handleKitchenOperation(data, uniCallback, kitchenOperation);
                    break;
                }

                case heightOperation: {
                    handleHeightOperation(data,uniCallback);
                    break;
                }

                case tapOperation: {
                    handleTapOperation(data,uniCallback);
                    break;
                }
                case parseXsId: {
                    JSONObject jsonObject = new JSONObject(data.toString());
                    String xsId = jsonObject.getString("xsId");
                    XsDeviceInfo deviceInfo = XsBluetoothManager.instance.parseXsId(xsId);
                    Log.i(TAG, "parseXsId: "+mGson.toJson(deviceInfo));
                    // Answers with the parsed device as JSON, or with an empty string when the
                    // xsId gives no device.
                    if (deviceInfo != null) {
                        uniCallback.invoke((mGson.toJson(deviceInfo)));
                    } else {
                        uniCallback.invoke("");
                    }
                    break;
                }
                case firmwareUpdate: {
                    JSONObject otaJson = new JSONObject(data.toString());
                    String id = otaJson.getString("xsId");
                    String url = otaJson.getString("url");
                    // xsId, url and type are required. otaType is recorded before branching, so a
                    // type other than 1 or 2 is stored but starts nothing and sends no reply.
                    int type = otaJson.getInt("type");
                    otaType = type;
                    if (type == 1) {

                        DeviceInfo deviceInfo = XsBluetoothManager.instance.parseXsId(id);
                        // Type 1 runs a DFU upgrade from the zip at url to the MAC address taken
                        // from the parsed xsId.
                        this.dfu.setZip(url);
                        MyDFUTaskCallback myDFUTaskCallback = new MyDFUTaskCallback() {
                            // One map per upgrade is reused by every callback: code 0 with
                            // progress 100 on success, 12004 with 0 on failure, and 12003 with the
                            // current value during progress.
                            Map<String, Object> map = new HashMap<>();

                            @Override
                            public void onSuccess() {
                                map.put("code", 0);
                                map.put("progress", 100);
                                uniCallback.invokeAndKeepAlive(mGson.toJson(map));
                                Log.i(TAG, "onSuccess: ");
                            }

                            @Override
                            public void onConnect(BluetoothDevice device) {
                            }

                            @Override
                            public void onFail(int errorCode, @Nullable String errorMsg) {
                                map.put("code", 12004);
                                map.put("progress", 0);
                                uniCallback.invokeAndKeepAlive(mGson.toJson(map));
                                handler.removeCallbacksAndMessages(this);
                                Log.i(TAG, "onFail: " + errorCode + " msg:" + errorMsg);
                            }

                            @Override
                            public void onProgress(int progress) {
                                map.put("code", 12003);
                                map.put("progress", progress);
                                uniCallback.invokeAndKeepAlive(mGson.toJson(map));
                                // The timeout is never posted again, so it only bounds the wait
                                // for the first progress or failure report; later removals find
                                // nothing to drop.
                                handler.removeCallbacksAndMessages(this);
                                Log.i(TAG, "onProgress: " + progress);
                            }
                        };

                        this.dfu.startUpgradeDfu(context, deviceInfo.getImpMac(), "OTA", myDFUTaskCallback);
                        // the timeout has the callback as token: progress drops it, not the requests queued on the handler
                        HandlerCompat.postDelayed(handler, new Runnable() {
                            @Override
                            public void run() {
                                SdkPluginUtils.this.dfu.abort(context);
                                Map<String, Object> map = new HashMap<>();
                                map.put("code", 12004);
                                map.put("progress", 0);
                                uniCallback.invokeAndKeepAlive((mGson.toJson(map)));
                            }
                        }, myDFUTaskCallback, 4000);
                    } else if (type == 2) {
                        // 这是发送wifi服务升级
                        Map<String, Object> map = new HashMap<>();
                        // Type 2 first asks the device to start a WiFi OTA. Only on SUCCESS is the
                        // progress callback registered; any other code is returned alone as a
                        // string.
                        bodyFatProBLEOperation.wifiOTA(id, url, new ICallback<XsBaseData<SSdkCode>>() {
                            @Override
                            public void onCall(XsBaseData response) {
                                SSdkCode code = (SSdkCode) response.getResponseData();
                                if (code == SSdkCode.SUCCESS) {
                                    Log.i(TAG, "onCall: wifiOTA");
                                    bodyFatProBLEOperation.setWifiOTAStateCallback(id, new ICallback<XsBaseData<Integer>>() {
                                        @Override
                                        public void onCall(XsBaseData response) {
                                            Log.i(TAG, "onCall: " + "setWifiOTAStateCallback");
                                            Integer value = (Integer) response.getResponseData();
                                            // A value of 100 marks completion with code 0, and
                                            // smaller values are sent as 12003; the shared map has
                                            // both keys overwritten on each report.
                                            if (value == 100) {
                                                map.put("code", 0);
                                            } else {
                                                map.put("code", 12003);
                                            }
                                            map.put("progress", value);
                                            uniCallback.invokeAndKeepAlive(mGson.toJson(map));
                                            Log.i(TAG, "onCall: " + value);
                                        }
                                    });
                                } else {
                                    uniCallback.invokeAndKeepAlive(code.getCode() + "");
                                }
                            }
                        });
                    }
                    break;
                }
                case cancelUpdate:{
                    JSONObject jsonObject = new JSONObject(data.toString());
                    String xsId = jsonObject.getString("xsId");
                    // Acts on the kind of the last firmwareUpdate. Type 1 aborts the DFU, then
                    // reconnects and answers with the connect code; type 2 disconnects and answers
                    // "0". With otaType still -1 nothing is done and no reply is sent, and otaType
                    // is not reset afterwards.
                    if (otaType == 1) {
                        dfu.abort(context);
                        XsBluetoothManager.instance.connect(xsId, new ICallback<SSdkCode>() {
                            @Override
                            public void onCall(SSdkCode response) {
                                uniCallback.invokeAndKeepAlive(response.getCode() + "");
                            }
                        });
                    } else if (otaType == 2) {
                        XsBluetoothManager.instance.disconnect();
                        uniCallback.invoke("0");
                    }
                    break;
                }


                case getWifiList: {
                    List<String> wifis = new ArrayList<>();
                    try {
                        // On failure the list stays empty, so the reply is [].
                        wifis = WifiUtil.getWifiSsidList(context);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    uniCallback.invoke(mGson.toJson(wifis));
                    break;
                }
                case printDoc:{
                    JSONObject jsonObject = new JSONObject(data.toString());
                    String path = jsonObject.getString("path");
                    // Keeps only the segment after the first slash: a path "x/y.png" gives
                    // "y.png", which is appended to a fixed app doc folder. A path without a slash
                    // throws ArrayIndexOutOfBoundsException, which escapes receive. No reply is
                    // sent.
                    String[] split = path.split("/");
                    String file = "/storage/emulated/0/Android/data/com.xs.smartlink/apps/__UNI__APP_ID__/doc/"+split[1];
                    Log.i(TAG, "path: "+file);
                    PrintUtils.printBitmapAsPdf(context, BitmapFactory.decodeFile(file));
                    break;
                }
                case getNotifyStatus:{
                    // isSysOpen comes from NotificationsUtils and isOpen from
                    // NotificationManagerCompat; both are sent together in one JSON map.
                    boolean enable = NotificationsUtils.isNotificationEnabled(context);
                    NotificationManagerCompat notification = NotificationManagerCompat.from(context);
                    boolean isOpen = notification.areNotificationsEnabled();

                    Map<String,Object>map=new HashMap<>();
                    if(enable) map.put("isSysOpen",true);
                    else map.put("isSysOpen",false);
                    if(isOpen)  map.put("isOpen",true);
                    else map.put("isOpen",false);
                    uniCallback.invoke(mGson.toJson(map));
                    break;
                }
                case toNotifySetting:{
                    // Opens the system notification settings screen; NEW_TASK allows a
                    // non-Activity context, and no reply is sent.
                    Intent intent = new Intent("android.settings.NOTIFICATION_SETTINGS");
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                    break;
                }
                //获取扩展数据
                case onJumpExtinfo:{
                    // Stores the callback in WxUtils, which uses it to deliver ext info later.
                    WxUtils.instance.setonJumpExtinfo(uniCallback);
                    break;
                }
                case getExtinfo:{
                    WxUtils wxUtils = WxUtils.instance;
                    // The value is read before clearExtInfo runs, so this reply still carries it.
                    String extinfo = wxUtils.getExtinfo();
                    wxUtils.clearExtInfo();
                    uniCallback.invoke(extinfo);
                    break;
                }
                //分享智能格子
                case shareToWeChat:{
                    JSONObject jsonObject = new JSONObject(data.toString());
                    String shareUrl = jsonObject.optString("path","");
                    // path defaults to an empty string and type to 1; WxUtils answers through the
                    // callback.
                    int platform = jsonObject.optInt("type",1);
                    WxUtils.instance.shareSmartToWechat(context, shareUrl, platform, uniCallback);
                    break;
                }

                //获取设备类型
                case productType:{
                    JSONObject jsonObject = new JSONObject(data.toString());
                    String xsId = jsonObject.optString("xsId","");
                    // A missing xsId is passed as an empty string; the product type is returned as
                    // a decimal string.
                    int type = XsBluetoothManager.instance.productType(xsId);
                    uniCallback.invoke(("" + type));
                    break;
                }

                case isJumpToWater: {
                    // Sends whatever popWaterData returns, as is.
                    uniCallback.invoke((jPush.popWaterData()));
                    break;
                }
                case jPushResume: {
                    jPush.resumePush(context);
                    break;
                }
                case jPushStop: {
                    jPush.stopPush(context);
                    break;
                }
                case onJPushNotify: {
                    // Each water-data notification pops the latest value and pushes it through the
                    // kept-alive callback.
                    jPush.setCallback(new JPushCallback() {
                        @Override
                        public void onWaterDataReceived() {
                            String data = jPush.popWaterData();
                            uniCallback.invokeAndKeepAlive(data);
                        }
                    });
                    break;
                }
                case getOldToken:{
                    // The stored token is Gson-encoded, so the reply is a quoted JSON string.
                    String token = SharedPreferencesUtil.getString("flutter.sp_token");
                    uniCallback.invoke(mGson.toJson(token));
                    break;
                }
                case clearOldToken:{
                    SharedPreferencesUtil.removeKey("flutter.sp_token");
                    // The reply is the JSON number 0 once the key has been removed.
                    uniCallback.invoke(mGson.toJson(0));
                    break;
                }
                case openWeb: {
                    JSONObject jsonObject = new JSONObject(data.toString());
                    String url = jsonObject.optString("url");
                    if (!url.contains("weixin://")) {
                        openUrlInBrowser(context, url);
                    } else {
                        Intent intent = context.getPackageManager().getLaunchIntentForPackage("com.tencent.mm");
                        if (intent != null) {
                            context.startActivity(intent);
                        }
                    }
                    break;
                }
                case uploadAppErrorLog: {
                    // Wraps the raw data text in a Throwable so that CrashReport records it as a
                    // caught exception, then answers an empty string.
                    CrashReport.postCatchedException(new Throwable(data.toString()));
                    uniCallback.invoke("");
                    break;
                }
                case nativeUser: {
                    JSONObject jsonObject = new JSONObject(data.toString());
                    // phone is required and becomes the CrashReport user id; no reply is sent.
                    String phone = jsonObject.getString("phone");
                    CrashReport.setUserId(phone);
                    break;
                }
                case wxSubscribe:{
                    JSONObject jsonObject = new JSONObject(data.toString());
                    // scene defaults to 0, and templateId and reserved default to empty strings;
                    // WxUtils sends the result.
                    int scene = jsonObject.optInt("scene");
                    String templateId = jsonObject.optString("templateId");
                    String reserved = jsonObject.optString("reserved");
                    SubscribeMessage.Req req = new SubscribeMessage.Req();
                    req.scene = scene;
                    req.templateID = templateId;
                    req.reserved = reserved;
                    WxUtils.instance.wxSubscribe(req, uniCallback);
                    break;
                }
                case startStep: {
                    // Answers true even on versions below O, where startStep starts nothing.
                    startStep(context);
                    uniCallback.invoke(mGson.toJson(true));
                    break;
                }
                case stopStep: {
                    // The reply "0" waits until the service reports onDestroy.
                    stopStep(context, new OnServiceCallback() {
                        @Override
                        public void onDestroy() {
                            uniCallback.invoke("0");
                        }
                    });
                    break;
                }
                case fetchStep: {
                    String  string = MyForegroundService.fetchStep(context);
                    uniCallback.invoke(string);
                    break;
                }
                case bleCheck: {
                    JSONObject jsonObject = new JSONObject(data.toString());
                    // duration defaults to 0 when absent; the check result is sent once with
                    // invoke.
                    long duration = jsonObject.optLong("duration", 0);
                    CheckUtils.INSTANCE.startCheck(context, duration, new ICallback<CheckBean>() {
                        @Override
                        public void onCall(CheckBean response) {
                            uniCallback.invoke((mGson.toJson(response)));
                        }
                    });
                    break;
                }
                case bleCheckCancel: {
                    CheckUtils.INSTANCE.cancelCheck();
                    uniCallback.invoke(("0"));
                    break;
                }

                case startHeartRate: {
                    JSONObject jsonObject = new JSONObject(data.toString());
                    // seconds defaults to 30. Each analyzer update is sent as a map through the
                    // kept-alive callback, with maxRedValue truncated to an int, so 212.9 becomes
                    // 212.
                    int duration = jsonObject.optInt("seconds", 30);
                    CameraHeartRateAnalyzer.INSTANCE.startAnalysis((state, heartRate, signal, heartRateStatus, maxRedValue) -> {
                        Log.i(TAG, "receive: state:" + state);
                        Map<String, Object> map = new HashMap<>();
                        map.put("state", state);
                        map.put("heartRate", heartRate);
                        map.put("signal", signal);
                        map.put("heartRateStatus", heartRateStatus);
                        map.put("redValue", (int) maxRedValue);
                        uniCallback.invokeAndKeepAlive((mGson.toJson(map)));
                    }, context, duration);
                    break;
                }
                case stopHeartRate: {
                    // Stopping the analysis sends no reply.
                    CameraHeartRateAnalyzer.INSTANCE.stopAnalysis();

                    break;
                }

                case receiveImage: {
                    // Every image string the analyzer produces is forwarded as is through the
                    // kept-alive callback.
                    CameraHeartRateAnalyzer.INSTANCE.receiveImage(new OnImageCallback() {
                        @Override
                        public void onImage(@NonNull String image) {
                            uniCallback.invokeAndKeepAlive((image));
                        }
                    });
                    break;
                }

                case playVoice: {
                    JSONObject jsonObject = new JSONObject(data.toString());
                   // content defaults to an empty string; neither voice event sends a reply.
                   String content = jsonObject.optString("content","");
                   TextToSpeechHelper textToSpeechHelper = companion.getInstance(context);
                   textToSpeechHelper.speak(content);

                    break;
                }

                case stopVoice: {
                    TextToSpeechHelper textToSpeechHelper = companion.getInstance(context);
                    textToSpeechHelper.stop();
                    break;
                }


                case isSupportHw: {
                    // The result of initService is sent as a JSON boolean.
                    boolean success = HuaweiUtils.instance.initService(context);
                    uniCallback.invoke(mGson.toJson(success));
                    break;
                }
                case requestHwScope: {
                    HuaweiUtils huaweiUtils = HuaweiUtils.instance;
                    // The callback is registered under the event name before HuaweiActivity
                    // starts, so it is already in place when that activity can produce a result.
                    huaweiUtils.setCallback(uniCallback, sdkEvent.name());
                    Intent intent = new Intent(context, HuaweiActivity.class);
                    context.startActivity(intent);
                    break;
                }
                case getHwScopes: {
                    HuaweiUtils huaweiUtils = HuaweiUtils.instance;
                    // Same pattern as requestHwScope: register the callback under the event name,
                    // then pass that name to the request.
                    huaweiUtils.setCallback(uniCallback, sdkEvent.name());
                    huaweiUtils.getScopes(context, sdkEvent.name());
                    break;
                }
                case checkHWAuthorization: {
                    HuaweiUtils huaweiUtils = HuaweiUtils.instance;
                    huaweiUtils.setCallback(uniCallback, sdkEvent.name());
                    huaweiUtils.getHealthAppAuthorization(context, sdkEvent.name());
                    break;
                }
                case cancelAuthorization: {
                    HuaweiUtils huaweiUtils = HuaweiUtils.instance;
                    huaweiUtils.setCallback(uniCallback, sdkEvent.name());
                    huaweiUtils.cancelAuthorization(context, sdkEvent.name());
                    break;
                }
                case huaweiInsert: {
                    JSONObject jsonObject = new JSONObject(data.toString());
                    String healthJson = jsonObject.optString("healthData");
                    // healthData arrives as a JSON string inside the request and is parsed by
                    // mGson into HealthData; time defaults to the current millis. The reply true
                    // is sent once insert returns.
                    long start = jsonObject.optLong("time", System.currentTimeMillis());

                    HealthData healthData = mGson.fromJson(healthJson, HealthData.class);
                    HuaweiUtils huaweiUtils = HuaweiUtils.instance;
                    huaweiUtils.insert(context, healthData, start);
                    uniCallback.invoke(mGson.toJson(true));
                    break;
                }
                case readHwStep: {
                    JSONObject jsonObject = new JSONObject(data.toString());
                    // startTime and endTime are read as ints and default to 0 when absent.
                    int startTime = jsonObject.optInt("startTime");
                    int endTime = jsonObject.optInt("endTime");
                    HuaweiUtils huaweiUtils = HuaweiUtils.instance;
                    huaweiUtils.setCallback(uniCallback, sdkEvent.name());
                    huaweiUtils.readStep(context, startTime, endTime, sdkEvent.name());
                    break;
                }
                case getJPushID: {
                    String id = jPush.getRegistrationId(context);
                    // The registration id is Gson-encoded before sending.
                    uniCallback.invoke(mGson.toJson(id));
                    break;
                }



            }
        } catch (IllegalArgumentException e) {
            // Also reached when valueOf gets a name that matches no SdkEvent constant.
            e.printStackTrace();
            uniCallback.invoke("error-" + e.getMessage());
            return false;
        } catch (JSONException e) {
            e.printStackTrace();
            uniCallback.invoke(("JSONException error"));
            return false;
        }
        return true;
    }

    public void startStep(Context context) {
        Intent serviceIntent = new Intent(context, MyForegroundService.class);
        // startForegroundService exists from API 26 on; on older versions this does nothing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.startForegroundService(serviceIntent);
        }
    }

    public void stopStep(Context context, OnServiceCallback callback) {
        // The callback fires when the service is destroyed; the stopStep event relies on it to
        // send its reply.
        MyForegroundService.stopService(context, callback);
    }


    /**
     * Must run once before doReceive or receive: it creates mGson, both threads and bodyUtils, and
     * registers with WxUtils. Calling it again starts a second pair of threads and replaces these
     * fields.
     */
    public void init(Context context) {
        Log.i(TAG, "init: 创建线程");
        mGson = new GsonBuilder()
                .serializeNulls()
                .create();
        myHandlerThread = new MyHandlerThread();
        myUniCoreThread = new CoreThread();
        myUniCoreThread.start();
        myHandlerThread.start();
        // the handlers exist when init returns (the threads set them again in onLooperPrepared)
        myUniCoreThread.onLooperPrepared();
        myHandlerThread.onLooperPrepared();
        // Built after mGson, which it takes as an argument.
        bodyUtils = new BodyUtils(bodyFatProBLEOperation, bodyFatBrocastOperation, bodyFatBLEOperation, mGson);
        WxUtils.instance.registToWX(context);

        // Requests the speech helper during init, before any playVoice or stopVoice event asks for
        // it.
        TextToSpeechHelper.Companion.getInstance(context);


    }

    /**
     * Carries one request from doReceive to the core thread; the callback is wrapped in
     * MyUniJSCallback together with the action name.
     */
    public class OpData {

        public Context context;
        public String action;
        public Object data;
        public MyUniJSCallback callback;

        public OpData(Context context, String action, Object data, UniJSCallback callback) {
            this.context = context;
            this.action = action;
            this.data = data;
            this.callback = new MyUniJSCallback(callback, action);
        }

    }

    /**
     * Collects devices from the scan callback. Writes in handleMessage and both accessors
     * synchronize on this thread object, so getDevices and clearDevices never see the map in the
     * middle of a change.
     */
    public class MyHandlerThread extends HandlerThread {
        public Handler handler;
        // 由同步方法保护的HashMap
        public final Map<String, XsDeviceInfo> devices = new HashMap<>();

        public MyHandlerThread() {
            super("MyHandlerThread");
        }

        public synchronized void clearDevices() {
            devices.clear();
        }

        // 获取当前设备列表应该由同步方法保护
        public synchronized List<XsDeviceInfo> getDevices() {
            // Returns a copy, so callers can iterate without holding the lock.
            return new ArrayList<>(devices.values());
        }

        @Override
        public void onLooperPrepared() {
            // Keying by xsId means a device seen twice keeps only its latest info. The message's
            // what is not checked, so every message sent to this handler must carry an
            // XsDeviceInfo.
            handler = new Handler(getLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    XsDeviceInfo device = (XsDeviceInfo) msg.obj;
                    synchronized (MyHandlerThread.this) {
                        // 直接使用xsId作为键，无需额外判断
                        String impId = device.getXsId();
                        devices.put(impId, device);
                    }
                }
            };
        }
    }

    /**
     * Runs requests one at a time in posting order. handler here is the outer SdkPluginUtils
     * field, which doReceive and the DFU timeout use.
     */
    public class CoreThread extends HandlerThread {

        public CoreThread() {
            super("uni-core-work");
        }

        @Override
        public void onLooperPrepared() {
            handler = new Handler(getLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    OpData item = (OpData) msg.obj;
                    try {
                        // Any exception that receive lets escape, including NullPointerException
                        // from missing JSON objects, is printed and answered with "error-" plus
                        // its message, so the thread goes on to handle later requests.
                        receive(item.context, item.action, item.data, item.callback);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        item.callback.invoke("error-" + ex.getMessage());
                    }
                }

            };
        }
    }
}
