/*
 * Routes string-named events from the Flutter side to the Bluetooth scale SDK, permission prompts,
 * firmware updates, step counting, heart rate, voice, health-data and diagnostic helpers, and
 * answers each one through a callback wrapper. doReceive queues an event on a core thread whose
 * handler calls receive, where a switch on the SdkEvent name does the work and replies with plain
 * strings or Gson JSON. Device discoveries are posted to a second thread, which keeps them in a
 * map keyed by xsId for getDevices. Calls share the connected device, the last OTA mode and DFU
 * controller, the location receiver flag and the SDK log binding. init must run before any event
 * is queued.
 */
package com.example.xs_flutter_lib;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.LocationManager;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;

import com.example.jnipack.Circumference;
import com.example.xs_flutter_lib.heartrate.CameraHeartRateAnalyzer;
import com.example.xs_flutter_lib.heartrate.OnHeartRateCallback;
import com.example.xs_flutter_lib.heartrate.OnImageCallback;
import com.example.xs_flutter_lib.calrania.HealthData;
import com.example.xs_flutter_lib.calrania.HuaweiActivity;
import com.example.xs_flutter_lib.calrania.HuaweiUtils;
import com.example.xs_flutter_lib.operation.BabyOperationContract;
import com.example.xs_flutter_lib.operation.BodyUtils;
import com.example.xs_flutter_lib.permission.PermissionUtils;
import com.example.xs_flutter_lib.scan.BleScanCompatibilityWrapper;
import com.example.xs_flutter_lib.voice.VoiceManager;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.ss.bluetooth.callback.ConnectCallback;
import com.ss.bluetooth.callback.ICallback;
import com.ss.bluetooth.data.XsBabyFuncInfo;
import com.ss.bluetooth.data.XsBabyHistoryTestInfo;
import com.ss.bluetooth.data.XsBabyTestInfo;
import com.ss.bluetooth.data.XsBaseData;
import com.ss.bluetooth.data.XsDeviceInfo;
import com.ss.bluetooth.data.XsHeightTestInfo;
import com.ss.bluetooth.data.XsKitchenTestInfo;
import com.ss.bluetooth.data.XsTapStandardInfo;
import com.ss.bluetooth.data.XsTapTestInfo;
import com.ss.bluetooth.data.XsUserInfo;
import com.ss.bluetooth.sscore.EventCenter;
import com.ss.bluetooth.sscore.XsBluetoothManager;
import com.ss.bluetooth.sscore.operation.HeightOperation;
import com.ss.bluetooth.sscore.operation.TapOperation;
import com.ss.bluetooth.sscore.operation.baby.BabyBLEOperation;
import com.ss.bluetooth.sscore.operation.baby.BabyBrocastOperation;
import com.ss.bluetooth.sscore.operation.body.BodyFatBLEOperation;
import com.ss.bluetooth.sscore.operation.body.BodyFatBrocastOperation;
import com.ss.bluetooth.sscore.operation.body.BodyFatProBLEOperation;
import com.ss.bluetooth.sscore.operation.kitchen.KitchenBLEOperation;
import com.ss.bluetooth.sscore.operation.kitchen.KitchenBrocastOperation;
import com.ss.bluetooth.sscore.operation.kitchen.KitchenOperation;
import com.ss.bluetooth.ssenum.BluetoothStateEnum;
import com.ss.bluetooth.ssenum.DeviceConType;
import com.ss.bluetooth.ssenum.DeviceStatus;
import com.ss.bluetooth.ssenum.SSdkCode;
import com.xs.blecheck.check.CheckBean;
import com.xs.blecheck.check.CheckUtils;
import com.xs.flutter_dfu_library.DfuService;
import com.xs.jpush.JPush;
import com.xs.step.MyForegroundService;
import com.xs.step.OnServiceCallback;
import com.xs.step.StepKeepAlive;
import com.xshq.sdk.model.DeviceInfo;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import no.nordicsemi.android.dfu.DfuProgressListener;
import no.nordicsemi.android.dfu.DfuServiceController;
import no.nordicsemi.android.dfu.DfuServiceInitiator;
import no.nordicsemi.android.dfu.DfuServiceListenerHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A single-constant enum gives one process-wide instance, so every field below is shared by all
 * events. receive runs on one core thread, so events are handled one at a time in the order they
 * were queued.
 */
public enum SdkPluginUtils {

    instance;

    private static final String TAG = "SdkPluginUtils";

    /**
     * Operation objects are created once and reused. initSDK registers most of them with the SDK
     * under string names, and init also hands the three body-fat ones to BodyUtils, so replacing
     * one here has to stay in step with both places.
     */
    private BodyFatBLEOperation bodyFatBLEOperation = new BodyFatBLEOperation();
    private BodyFatProBLEOperation bodyFatProBLEOperation = new BodyFatProBLEOperation();
    private BodyFatBrocastOperation bodyFatBrocastOperation = new BodyFatBrocastOperation();

    private KitchenBrocastOperation kitchenOperation = new KitchenBrocastOperation();
    private KitchenBLEOperation kitchenBLEOperation = new KitchenBLEOperation();

    private BabyBrocastOperation babyBrocastOperation = new BabyBrocastOperation();

    private BabyBLEOperation babyBLEOperation = new BabyBLEOperation();

    private TapOperation tapOperation = new TapOperation();
    private HeightOperation heightOperation = new HeightOperation(); // 身高仪
    /**
     * Listens for location-provider changes. It is registered at most once, tracked by
     * isReceiverRegistered, and destroy or cleanup unregisters it.
     */
    private LocationReceiver locationReceiver = new LocationReceiver();

    private BodyUtils bodyUtils;
    private Gson mGson;

    /**
     * Holds the last requested OTA mode: -1 until firmwareUpdate runs, 1 for DFU over Bluetooth, 2
     * for the Wi-Fi path. cancelUpdate reads it to choose how to cancel, and dfuController keeps
     * the running DFU so that it can be aborted.
     */
    private int otaType = -1;
    private DfuServiceController dfuController = null;

    private Handler mainHandle = new Handler(Looper.getMainLooper());

    private MyHandlerThread myHandlerThread;
    private CoreThread myUniCoreThread;
    /**
     * Core-thread handler, assigned in CoreThread.prepareHandler, which init runs before any
     * doReceive. doReceive sends every event through it.
     */
    private Handler handler;
    private boolean isReceiverRegistered = false;
    /**
     * Collects log lines from the SDK callback below and from emitNativeLog, then forwards them to
     * whatever callback onNativeLogChange installed.
     */
    private final NativeLogReporter nativeLogReporter = new NativeLogReporter();
    /**
     * Hook passed to the SDK's logcat registration. Each SDK log line goes straight into
     * nativeLogReporter.
     */
    private final ICallback<String> sdkLogCallback = new ICallback<String>() {
        @Override
        public void onCall(String data) {
            nativeLogReporter.emit(data);
        }
    };
    /**
     * Guards bindSdkLogCallback so the logcat hook is installed only once. unbindSdkLogCallback
     * resets it in a finally block, so a later bind tries again even when clearing failed.
     */
    private boolean sdkLogCallbackBound = false;
    /**
     * Device chosen by the last connect, parsed from its xsId. bodyFatOperation reads its
     * connection type, getHardwareInfo uses its xsId as a preference key, and connection-state
     * payloads are built against it. cleanup resets it to null.
     */
    private XsDeviceInfo currentDevice;
    private List<XsDeviceInfo> scannedDevices=new ArrayList<>();

    /**
     * Must run before doReceive. It builds the Gson used by every JSON reply (serializeNulls keeps
     * null fields in the output), starts both handler threads and creates BodyUtils, which needs
     * that Gson, so the Gson line has to come first.
     */
    public void init() {
        Log.i(TAG, "init: 创建线程");
        mGson = new GsonBuilder().serializeNulls().create();
        myHandlerThread = new MyHandlerThread();
        myUniCoreThread = new CoreThread();
        // start only launches each looper; prepareHandler waits for it, so both handlers are set
        // before init returns and doReceive can use them.
        myUniCoreThread.start();
        myHandlerThread.start();
        myUniCoreThread.prepareHandler();
        myHandlerThread.prepareHandler();
        bodyUtils = new BodyUtils(bodyFatProBLEOperation, bodyFatBrocastOperation, bodyFatBLEOperation, mGson);
        bindSdkLogCallback();
    }

    /**
     * Carries one queued event to the core thread. As an inner class it is tied to the enum
     * instance. The constructor wraps the raw FlutterCallback in a MyUniJSCallback tagged with the
     * event name, and every reply path in receive goes through that wrapper.
     */
    public class OpData {
        Context context;
        String event;
        Object data;
        MyUniJSCallback callback;

        public OpData(Context context, String event, Object data, FlutterCallback callback) {
            this.context = context;
            this.event = event;
            this.data = data;
            this.callback = new MyUniJSCallback(callback,event);
        }
    }

    /**
     * Releases the SDK and the log hook. It unregisters the location receiver only when the flag
     * says it is registered, so a second call does not unregister again. Unlike cleanup, it leaves
     * the scan, the scanned-device cache, currentDevice and the callback wrappers as they are.
     */
    public void destroy(Context context) {
        XsBluetoothManager.instance.destroy();
        unbindSdkLogCallback();
        try {
            if (isReceiverRegistered && locationReceiver != null) {
                context.unregisterReceiver(locationReceiver);
                locationReceiver.setDcUniMPJSCallback(null);
                isReceiverRegistered = false;
            }
        }catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * 清理 MyUniJSCallback 全局集合、解绑 SDK 回调、停止扫描/断连。
     */
    public synchronized void cleanup(Context context) {
        // Each teardown step has its own try block, so a step that throws is logged and the
        // remaining steps still run. Because the method is synchronized, two cleanups cannot
        // interleave.
        Log.i(TAG, "cleanup: starting");
        try {
            // The callback wrappers are invalidated first, so the stopScan, disconnect and destroy
            // calls below run only after every MyUniJSCallback has been marked invalid.
            MyUniJSCallback.invalidateAll();
        } catch (Exception e) {
            Log.w(TAG, "cleanup: invalidateAll error", e);
        }
        try {
            XsBluetoothManager.instance.stopScan();
        } catch (Exception e) {
            Log.w(TAG, "cleanup: stopScan error", e);
        }
        try {
            XsBluetoothManager.instance.disconnect();
        } catch (Exception e) {
            Log.w(TAG, "cleanup: disconnect error", e);
        }
        // 调用 SDK 的 destroy()
        try {
            XsBluetoothManager.instance.destroy();
        } catch (Exception e) {
            Log.w(TAG, "cleanup: destroy error", e);
        }
        // Unbinds the SDK log hook and resets the reporter. The unbind step catches its own
        // errors.
        resetNativeLogReporter();
        try {
            BleScanCompatibilityWrapper.instance.reset();
        } catch (Exception e) {
            Log.w(TAG, "cleanup: bleScanCompatibility reset error", e);
        }
        try {
            if (myHandlerThread != null) {
                // Empties the xsId map that getDevices reads, then the outer scannedDevices list,
                // so getDevices returns nothing until the next discoveries arrive.
                myHandlerThread.clear();
                myHandlerThread.cleanDevices();
            }
        } catch (Exception e) {
            Log.w(TAG, "cleanup: clear scan cache error", e);
        }
        this.currentDevice = null;
        try {
            // The finally block clears isReceiverRegistered even if unregistering throws. A later
            // onLocationStateChange therefore registers the receiver again rather than assuming it
            // is still attached.
            if (isReceiverRegistered && locationReceiver != null && context != null) {
                context.unregisterReceiver(locationReceiver);
                locationReceiver.setDcUniMPJSCallback(null);
            }
        } catch (Exception e) {
            Log.w(TAG, "cleanup: unregisterReceiver error", e);
        } finally {
            isReceiverRegistered = false;
        }
        Log.i(TAG, "cleanup: completed");
    }

    /**
     * Returns at once when the hook is already bound. The flag is set only after logcat returns
     * without throwing, so a failed bind leaves it false, and the next initSDK, onNativeLogChange
     * or ensureNativeLogReporter call tries again.
     */
    private synchronized void bindSdkLogCallback() {
        if (sdkLogCallbackBound) {
            return;
        }
        try {
            XsBluetoothManager.instance.logcat(sdkLogCallback);
            sdkLogCallbackBound = true;
        } catch (Exception e) {
            Log.w(TAG, "绑定蓝牙 SDK 日志回调失败", e);
        }
    }

    /**
     * Does nothing unless an earlier bind succeeded. EventCenter.clearMsgCallback is the
     * counterpart that drops the logcat hook.
     */
    private synchronized void unbindSdkLogCallback() {
        if (!sdkLogCallbackBound) {
            return;
        }
        try {
            EventCenter.clearMsgCallback();
        } catch (Exception e) {
            Log.w(TAG, "解除蓝牙 SDK 日志回调失败", e);
        } finally {
            sdkLogCallbackBound = false;
        }
    }

    private void resetNativeLogReporter() {
        unbindSdkLogCallback();
        nativeLogReporter.reset();
    }

    /**
     * Sends a plugin-side status line such as "[startScan] result=0" into the same reporter that
     * receives the SDK's own log lines.
     */
    private void emitNativeLog(String message) {
        nativeLogReporter.emit(message);
    }

    /**
     * Public way to reinstall the SDK log hook after cleanup or destroy has unbound it. Once the
     * hook is bound, repeated calls do nothing.
     */
    public void ensureNativeLogReporter() {
        bindSdkLogCallback();
    }

    /**
     * Single worker thread that runs receive for every queued event, so events are processed
     * strictly in the order doReceive sent them.
     */
    public class CoreThread extends HandlerThread {

        /**
         * Returns the enum's handler field, which prepareHandler fills in. It is null before
         * then.
         */
        public Handler getHandler() {
            return handler;
        }

        public CoreThread() {
            super("uni-core-work");
        }

        /** Builds the handler on this thread's looper (getLooper waits for it); init calls it. */
        void prepareHandler() {
            // Each message's obj must be an OpData. receive catches only IllegalArgumentException
            // and JSONException itself. Any other exception, for example a NullPointerException
            // from a null data, ends up here and is answered with "error-" followed by the
            // exception message.
            handler = new Handler(this.getLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    OpData opData = (OpData) msg.obj;
                    try {
                        receive(opData.context, opData.event, opData.data, opData.callback);
                    } catch (Exception e) {
                        e.printStackTrace();
                        opData.callback.invoke("error-" + e.getMessage());
                    }
                }
            };
        }
    }

    /**
     * Second worker thread that owns the scanned-device cache. Discoveries posted from the SDK's
     * device-found callback are stored here one by one. The synchronized methods let the core
     * thread read or clear the map while discoveries keep arriving.
     */
    public class MyHandlerThread extends HandlerThread {

        public MyHandlerThread() {
            super("MyHandlerThread");
        }

        private Handler handler;
        /**
         * Keyed by xsId, so a device reported several times during one scan keeps only its latest
         * XsDeviceInfo. HashMap does not keep the order in which devices were found.
         */
        private final Map<String, XsDeviceInfo> scannedDeviceMap = new HashMap<>();

        public synchronized void onDeviceScanned(XsDeviceInfo deviceInfo) {
            String deviceKey = deviceInfo.getXsId();
            scannedDeviceMap.put(deviceKey, deviceInfo);
        }

        /**
         * Returns a copy, so the caller can serialize it while new discoveries are still being
         * added.
         */
        public synchronized List<XsDeviceInfo> getScannedDevices() {
            return new ArrayList<>(scannedDeviceMap.values());
        }

        public synchronized void clear() {
            scannedDeviceMap.clear();
        }

        /** Builds the handler on this thread's looper (getLooper waits for it); init calls it. */
        void prepareHandler() {
            Looper looper = this.getLooper();
            // Every message delivered to this handler is cast to XsDeviceInfo, so only discovered
            // devices may be sent to it.
            handler = new Handler(looper) {
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    XsDeviceInfo obj = (XsDeviceInfo) msg.obj;
                    onDeviceScanned(obj);
                }
            };
        }

        public Handler getHandler() {
            return handler;
        }

        public void cleanDevices()
        {
            scannedDevices.clear();
        }
    }

    public boolean doReceive(Context context, String eventStr, Object data, FlutterCallback callback) {
        OpData opData = new OpData(context,eventStr, data, callback);
        // The message is taken from the scan thread's handler pool, but sendMessage on the core
        // handler retargets it, so CoreThread.handleMessage receives the OpData. The method always
        // returns true; results reach Flutter only through the callback.
        Message msg = myHandlerThread.getHandler().obtainMessage(1, opData);
        myUniCoreThread.getHandler().sendMessage(msg);
        return true;
    }

    /**
     * Runs on the core thread. An event name that matches no SdkEvent constant makes valueOf throw
     * IllegalArgumentException, which replies "error-" and its message and returns false. JSON
     * errors reply "JSONException error". Most branches answer once with invoke, while listeners
     * that report again and again answer with invokeAndKeepAlive.
     */
    public boolean receive(Context context, String eventStr, Object data, MyUniJSCallback callback) {
        try {
            SdkEvent sdkEvent = SdkEvent.valueOf(eventStr);
            // Calling data.toString() here means data must be non-null for every event, including
            // events that ignore it.
            Log.i(TAG, "sdkEvent:" + sdkEvent+"data:"+data.toString());
            switch (sdkEvent) {
                case initSDK:
                    bindSdkLogCallback();
                    emitNativeLog("[initSDK] start");
                    int code = XsBluetoothManager.instance.initSDK(context);
                    // The device-found listener is registered only when initSDK returns 0. The
                    // operations below are registered whatever the code is, and the raw code is
                    // returned as a string.
                    if (code == 0) {
                        XsBluetoothManager.instance.onDeviceFound("uni", new ICallback<XsDeviceInfo>() {
                            @Override
                            public void onCall(XsDeviceInfo deviceInfo) {
                                // Each discovery is handed to the scan thread, which stores it in
                                // the xsId map that getDevices reads.
                                Message msg = myHandlerThread.getHandler().obtainMessage(1, deviceInfo);
                                myHandlerThread.getHandler().sendMessage(msg);
                            }
                        });
                    }

                    // 注册所用的操作
                    XsBluetoothManager.instance.registOperation("bodyFatBLEOperation", bodyFatBLEOperation);
                    XsBluetoothManager.instance.registOperation("bodyFatProBLEOperation", bodyFatProBLEOperation);
                    XsBluetoothManager.instance.registOperation("bodyFatBrocastOperation", bodyFatBrocastOperation);
                    XsBluetoothManager.instance.registOperation("kitchenOperation", kitchenOperation);
                    XsBluetoothManager.instance.registOperation("kitchenBLEOperation", kitchenBLEOperation);
                    XsBluetoothManager.instance.registOperation("babyBrocastOperation", babyBrocastOperation);
                    XsBluetoothManager.instance.registOperation("babyBLEOperation", babyBLEOperation);
                    XsBluetoothManager.instance.registOperation("heightOperation", heightOperation);
                    XsBluetoothManager.instance.registOperation("tapOperation", tapOperation);
                    emitNativeLog("[initSDK] result=" + code);
                    callback.invoke(code + "");
                    break;
                case applyPermission:
                    // The reply arrives asynchronously when the permission flow finishes. This
                    // branch itself returns at once, and the core thread moves on to the next
                    // event.
                    PermissionUtils.permission(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH)
                            .callback(new PermissionUtils.FullCallback() {
                                @Override
                                public void onGranted(List<String> granted) {
                                    emitNativeLog("[applyPermission] result=0");
                                    callback.invoke("0");
                                    Log.i(TAG, "onGranted: 0");
                                }

                                @Override
                                public void onDenied(List<String> deniedForever, List<String> denied) {
                                    // 返回码：0 全部激活，1 未激活，2 已永久拒绝
                                    int a = denied.size() > 0 ? 1 : 0;
                                    // A permanent denial outranks an ordinary one. With
                                    // deniedForever=[BLUETOOTH_SCAN] and
                                    // denied=[BLUETOOTH_CONNECT], a is 1 but b becomes 2. Both
                                    // lists empty gives 0.
                                    int b = deniedForever.size() > 0 ? 2 : a;
                                    emitNativeLog("[applyPermission] result=" + b);
                                    callback.invoke(b + "");
                                    Log.i(TAG, "onGranted: " + b);
                                }
                            })
                            .request();
                    break;
                case checkPermission:
                    // Answers synchronously and shows no dialog: "0" only when the SDK reports
                    // every required permission as granted, otherwise "1".
                    boolean allGranted = XsBluetoothManager.instance.checkPermission(context);
                    int c = allGranted ? 0 : 1; // 全部有效→0，否则→1
                    callback.invoke(c + "");
                    break;
                case applyLocationPermission:
                    // Requests the whole location permission group and uses the same 0/1/2 reply
                    // codes as applyPermission.
                    PermissionUtils.permission(Manifest.permission_group.LOCATION).callback(new PermissionUtils.FullCallback() {
                        @Override
                        public void onGranted(List<String> granted) {
                            emitNativeLog("[applyLocationPermission] result=0");
                            callback.invoke("0");
                            Log.i(TAG, "onGranted: 0");
                        }
                        @Override
                        public void onDenied(List<String> deniedForever, List<String> denied) {
                            // 返回码：0 全部激活，1 未激活，2 已永久拒绝
                            int a = denied.size() > 0 ? 1 : 0;
                            int b = deniedForever.size() > 0 ? 2 : a;
                            emitNativeLog("[applyLocationPermission] result=" + b);
                            callback.invoke(b + "");
                            Log.i(TAG, "onGranted: " + b);
                        }
                    }).request();
                    break;
                case applySportPermission:
                    String[] permissions = null;
                    // POST_NOTIFICATIONS is a runtime permission only from API 33, so below that
                    // level only activity recognition is requested. grant and hasStepPermissions
                    // use the same split.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
                         permissions = new String[] {"android.permission.ACTIVITY_RECOGNITION"};
                    }else {
                         permissions = new String[]{"android.permission.ACTIVITY_RECOGNITION", "android.permission.POST_NOTIFICATIONS"};
                    }
                    PermissionUtils.permission(permissions).callback(new PermissionUtils.FullCallback() {
                        @Override
                        public void onGranted(List<String> granted) {
                            emitNativeLog("[applySportPermission] result=0");
                            callback.invoke("0");
                            Log.i(TAG, "onGranted: 0");
                        }
                        @Override
                        public void onDenied(List<String> deniedForever, List<String> denied) {
                            // 返回码：0 全部激活，1 未激活，2 已永久拒绝
                            int a = denied.size() > 0 ? 1 : 0;
                            int b = deniedForever.size() > 0 ? 2 : a;
                            emitNativeLog("[applySportPermission] result=" + b);
                            callback.invoke(b + "");
                            Log.i(TAG, "onGranted: " + b);
                        }
                    }).request();
                    break;
                case onConnectionStateChange:
                    // Registers a long-lived listener. Each status change is turned into a payload
                    // by ConnectionStateContract, using both the reported device and
                    // currentDevice. A null payload is dropped without any reply.
                    XsBluetoothManager.instance.onConnectionStateChange("uni", new ConnectCallback() {
                        @Override
                        public void onStatus(DeviceInfo deviceInfo, DeviceStatus status) {
                            emitNativeLog("[connectionState] state=" + status);
                            Log.i(TAG, "onConnectionStateChange桥接触发: status=" + status + ", deviceInfo=" + (deviceInfo != null ? deviceInfo.getXsId() : "null") + ", currentDevice=" + (currentDevice != null ? currentDevice.getXsId() : "null"));
                            Map<String, Object> state = ConnectionStateContract.buildPayload(deviceInfo, currentDevice, status);
                            if (state != null) {
                                callback.invokeAndKeepAlive(mGson.toJson(state));
                            }
                        }
                    });
                    break;
                case onLocationStateChange:
                    // Each call replaces the receiver's callback with the newest one. The receiver
                    // itself is registered only once, until destroy or cleanup clears the flag.
                    locationReceiver.setDcUniMPJSCallback(callback);
                    if (!isReceiverRegistered) {
                        // 定位开关广播
                        IntentFilter filter = new IntentFilter(LocationManager.PROVIDERS_CHANGED_ACTION);
                        context.registerReceiver(locationReceiver, filter);
                        isReceiverRegistered = true;
                    }
                    break;
                case onBluetoothStateChange:
                    XsBluetoothManager.instance.onBluetoothStateChange("uni", new ICallback<BluetoothStateEnum>() {
                        @Override
                        public void onCall(BluetoothStateEnum bse) {
                            emitNativeLog("[onBluetoothStateChange] state=" + bse);
                            Log.i(TAG, "onBluetoothStateChange: "+bse);
                            // Any state other than powerOn is reported as "0", so the caller sees
                            // only on or not on.
                            if (bse == BluetoothStateEnum.powerOn) {
                                callback.invokeAndKeepAlive("1");
                            }else {
                                callback.invokeAndKeepAlive("0");
                            }
                        }
                    });
                    break;
                case onNativeLogChange:
                    // Ensures that SDK log lines reach the reporter, then points the reporter at
                    // this callback. From then on, SDK logs and emitNativeLog lines are both
                    // streamed to Flutter through invokeAndKeepAlive.
                    bindSdkLogCallback();
                    nativeLogReporter.setCallback(new NativeLogReporter.Callback() {
                        @Override
                        public void onLog(String msg) {
                            callback.invokeAndKeepAlive(msg);
                        }
                    });
                    break;

                case startScan:
                    // 开始扫描
                    // Queued discoveries are dropped and the cache is cleared before the scan
                    // starts, so getDevices reports only devices announced from now on. The SDK's
                    // start code is returned as a string.
                    myHandlerThread.getHandler().removeMessages(1);
                    myHandlerThread.clear();
                    int scanCode = XsBluetoothManager.instance.startScan();
                    emitNativeLog("[startScan] result=" + scanCode);
                    callback.invoke(scanCode + "");
                    Log.i(TAG, "startScan: " + scanCode);
                    break;
                case stopScan:
                    XsBluetoothManager.instance.stopScan();
                    emitNativeLog("[stopScan] result=0");
                    callback.invoke("0");
                    break;
                case getDevices:
                    // Serializes a snapshot of the scan thread's map. An empty cache gives "[]".
                    String json = mGson.toJson(myHandlerThread.getScannedDevices());
                    callback.invoke(json);
                    break;
                case getWifiList:
                    try {
                        // Each early exit and any exception reply with the same code -1 and an
                        // empty list. Only the log shows which check failed.
                        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
                        if (wifiManager == null) {
                            Log.e(TAG, "getWifiList: WifiManager is null");
                            callback.invoke("{\"code\":-1,\"responseData\":[]}");
                            break;
                        }
                        // Android 10+ requires ACCESS_FINE_LOCATION for wifi scan results
                        int locationPermission = ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION);
                        if (locationPermission != PackageManager.PERMISSION_GRANTED) {
                            Log.e(TAG, "getWifiList: ACCESS_FINE_LOCATION not granted");
                            callback.invoke("{\"code\":-1,\"responseData\":[]}");
                            break;
                        }
                        if (!wifiManager.isWifiEnabled()) {
                            Log.e(TAG, "getWifiList: Wi-Fi not enabled");
                            callback.invoke("{\"code\":-1,\"responseData\":[]}");
                            break;
                        }
                        // getScanResults returns the results the system last cached; this branch
                        // starts no new Wi-Fi scan. Each entry becomes {name: SSID, rssi: level},
                        // and a success reply carries code 0.
                        List<ScanResult> scanResults = wifiManager.getScanResults();
                        JSONArray responseArray = new JSONArray();
                        for (ScanResult result : scanResults) {
                            JSONObject item = new JSONObject();
                            item.put("name", result.SSID);
                            item.put("rssi", result.level);
                            responseArray.put(item);
                        }
                        JSONObject response = new JSONObject();
                        response.put("code", 0);
                        response.put("responseData", responseArray);
                        callback.invoke(response.toString());
                    } catch (Exception e) {
                        Log.e(TAG, "getWifiList error", e);
                        callback.invoke("{\"code\":-1,\"responseData\":[]}");
                    }
                    break;
                case connect:
                    JSONObject conJson = JsonInputNormalizer.toJsonObject(data);

                    // A missing xsId makes getString throw JSONException, which receive answers
                    // with "JSONException error". currentDevice is set before the outcome is
                    // known, so it holds the target device even if the connection later fails.
                    String xsId = conJson.getString("xsId");
                    currentDevice = XsBluetoothManager.instance.parseXsId(xsId);
                    // isOverTime defaults to true, so leaving it out selects connect with a
                    // timeout, and false selects connectWithoutOverTime. Both report the numeric
                    // SSdkCode through invokeAndKeepAlive.
                    boolean isOverTime = conJson.optBoolean("isOverTime", true);

                    emitNativeLog("[connect] start isOverTime=" + isOverTime);
                    if (isOverTime) {
                        XsBluetoothManager.instance.connect(xsId, new ICallback<SSdkCode>() {
                            @Override
                            public void onCall(SSdkCode sSdkCode) {
                                emitNativeLog("[connect] result=" + sSdkCode.getCode());
                                Log.i(TAG, "xsConnectDevice: " + sSdkCode.name());
                                callback.invokeAndKeepAlive(sSdkCode.getCode() + "");
                            }
                        });
                    }else{
                        XsBluetoothManager.instance.connectWithoutOverTime(xsId, new ICallback<SSdkCode>() {
                            @Override
                            public void onCall(SSdkCode sSdkCode) {
                                emitNativeLog("[connect] result=" + sSdkCode.getCode());
                                Log.i(TAG, "xsConnectDevice: " + sSdkCode.name());
                                callback.invokeAndKeepAlive(sSdkCode.getCode() + "");
                            }
                        });
                    }
                    break;
                case disconnect:
                    // Neither disconnect nor the destroy branch below answers the callback.
                    XsBluetoothManager.instance.disconnect();
                    emitNativeLog("[disconnect] requested");
                    break;
                case getHardwareInfo:
                    // The raw hardware string is sent back first. The derived algorithm key is
                    // stored afterwards, and only when a device has been connected.
                    XsBluetoothManager.instance.getHardwareInfo(new ICallback<String>() {
                        @Override
                        public void onCall(String s) {
                            emitNativeLog("[getHardwareInfo] result=" + (s == null ? "null" : "received"));
                            callback.invoke(s);
                            // 按 xsId 缓存由 hardwareInfo 得出的算法标识
                            if (currentDevice != null) {
                                String deviceKey = currentDevice.getXsId();
                                String hardwareInfo = "";
                                if (s != null && !s.isEmpty()) {
                                    // With five or more underscore-separated parts, the
                                    // second-to-last part becomes the key, so "a_b_c_d_e" stores
                                    // "bodyFatScaleAlg_d". A shorter, null or empty string stores
                                    // "", which overwrites any earlier entry for this xsId.
                                    String[] split = s.split("_");
                                    if (split.length >= 5) {
                                        hardwareInfo = "bodyFatScaleAlg_" + split[split.length - 2];
                                    }
                                }
                                context.getSharedPreferences("xs_flutter_lib", Context.MODE_PRIVATE)
                                        .edit().putString(deviceKey, hardwareInfo).apply();
                            }
                        }
                    });
                    break;
                case destroy:
                    XsBluetoothManager.instance.destroy();
                    unbindSdkLogCallback();
                    emitNativeLog("[destroy] completed");
                    break;

                case bodyFatOperation:
                    MyUniJSCallback bodyOperationCallback =
                            wrapOperationCallback("bodyFat", data, callback);
                    // Uses the broadcast body-fat operation only when the connected device's
                    // conType is bleBroadcast. With no currentDevice, the BLE operation is used.
                    if (currentDevice != null && currentDevice.getConType() == DeviceConType.bleBroadcast) {
                        bodyUtils.parseBodyScaleOperation(data, bodyOperationCallback, bodyFatBrocastOperation);
                    }else {
                        bodyUtils.parseBodyScaleOperation(data, bodyOperationCallback, bodyFatBLEOperation);
                    }
                    break;
                case bodyFatProOperation:
                    MyUniJSCallback bodyProOperationCallback =
                            wrapOperationCallback("bodyFatPro", data, callback);
                    // The pro scale always uses the pro BLE operation, whatever currentDevice is.
                    bodyUtils.parseBodyScaleOperation(data, bodyProOperationCallback, bodyFatProBLEOperation);
                    break;
                case babyOperation:
                    // Baby requests always go to babyBLEOperation. Broadcast devices are singled
                    // out inside parseBabyScaleOperation, and only for getSupportFunc.
                    parseBabyScaleOperation(data,
                            wrapOperationCallback("baby", data, callback), babyBLEOperation);
                    break;
                case kitchenOperation:
                    // The broadcast kitchen operation is passed in, but parseKitchenScaleOperation
                    // sends every command except setWeightCallback to kitchenBLEOperation.
                    parseKitchenScaleOperation(data,
                            wrapOperationCallback("kitchen", data, callback), kitchenOperation);
                    break;
                case tapOperation:
                    parseTapOperation(data,
                            wrapOperationCallback("tap", data, callback));
                    break;
                case heightOperation:
                    parseHeightOperation(data,
                            wrapOperationCallback("height", data, callback));
                    break;

                case parseXsId:
                    // Parses an xsId without connecting. An id that cannot be parsed yields an
                    // empty-string reply rather than JSON null.
                    JSONObject pJson = JsonInputNormalizer.toJsonObject(data);
                    String xsIdStr = pJson.getString("xsId");
                    XsDeviceInfo deviceInfo = XsBluetoothManager.instance.parseXsId(xsIdStr);
                    emitNativeLog("[parseXsId] parsed=" + (deviceInfo != null));
                    Log.i(TAG, "parseXsId: " + mGson.toJson(deviceInfo));
                    if (deviceInfo != null) {
                        callback.invoke(mGson.toJson(deviceInfo));
                    } else {
                        callback.invoke("");
                    }
                    break;

                case cancelUpdate: {
                    // Cancels according to the mode stored in otaType: 1 aborts the DFU controller
                    // if one exists, and 2 disconnects. Any other value, including -1 before any
                    // update, sends no reply. xsId must be present or a JSON error is returned,
                    // although the cancel itself does not use it.
                    JSONObject upJson = JsonInputNormalizer.toJsonObject(data);
                    xsId = upJson.getString("xsId");
                    emitNativeLog("[cancelUpdate] requested");
                    if (otaType == 1) {
                        if (dfuController != null) {
                            dfuController.abort();
                        }
                        callback.invoke("0");
                    }else if (otaType==2){
                        // wifi ota升级取消
                        XsBluetoothManager.instance.disconnect();
                        callback.invoke("0");
                    }
                    break;
                }

                case firmwareUpdate: {
                    JSONObject upJson = JsonInputNormalizer.toJsonObject(data);
                    String otaXsId = upJson.getString("xsId");
                    String zipPath = upJson.getString("url");
                    // otaType is stored before branching, so cancelUpdate can later tell which
                    // mechanism to stop. Replies are JSON {code, progress}: 12003 while running, 0
                    // with progress 100 on success, and 12004 with progress 0 on failure.
                    otaType = upJson.getInt("type");
                    emitNativeLog("[firmwareUpdate] start type=" + otaType);
                    Log.i(TAG, "firmwareUpdate: xsId=" + otaXsId + ", url=" + zipPath + ", type=" + otaType);
                    if (otaType == 1) {
                        // 获取设备信息和macAddress
                        XsDeviceInfo otaDeviceInfo = XsBluetoothManager.instance.parseXsId(otaXsId);
                        // An xsId that does not parse ends the request with the failure payload
                        // before any DFU listener is registered.
                        if (otaDeviceInfo == null) {
                            Log.e(TAG, "firmwareUpdate: deviceInfo is null");
                            Map<String, Object> state = new HashMap<>();
                            state.put("code", 12004);
                            state.put("progress", 0);
                            callback.invokeAndKeepAlive(mGson.toJson(state));
                            break;
                        }
                        String macAddress = otaDeviceInfo.getImpMac();
                        Log.i(TAG, "firmwareUpdate: macAddress=" + macAddress + ", zipPath=" + zipPath);

                        // 监听进度状态
                        Map<String, Object> state = new HashMap<>();
                        // 注册进度监听
                        DfuServiceListenerHelper.registerProgressListener(context, new DfuProgressListener() {
                            @Override
                            public void onDeviceConnecting(String deviceAddress) {
                                Log.i(TAG, "DFU: onDeviceConnecting " + deviceAddress);
                            }

                            @Override
                            public void onDeviceConnected(String deviceAddress) {
                                Log.i(TAG, "DFU: onDeviceConnected " + deviceAddress);
                            }

                            @Override
                            public void onDfuProcessStarting(String deviceAddress) {
                                Log.i(TAG, "DFU: onDfuProcessStarting");
                            }

                            @Override
                            public void onDfuProcessStarted(String deviceAddress) {
                                Log.i(TAG, "DFU: onDfuProcessStarted");
                            }

                            @Override
                            public void onEnablingDfuMode(String deviceAddress) {
                                Log.i(TAG, "DFU: onEnablingDfuMode");
                            }

                            @Override
                            public void onProgressChanged(String deviceAddress, int percent, float speed, float avgSpeed, int currentPart, int partsTotal) {
                                state.put("code", 12003);
                                state.put("progress", percent);
                                // invokeAndKeepAlive 用于进度更新（保持存活）
                                callback.invokeAndKeepAlive(mGson.toJson(state));
                                Log.i(TAG, "DFU: onProgress " + percent + "%");
                            }

                            @Override
                            public void onFirmwareValidating(String deviceAddress) {
                                Log.i(TAG, "DFU: onFirmwareValidating");
                            }

                            @Override
                            public void onDeviceDisconnecting(String deviceAddress) {
                                Log.i(TAG, "DFU: onDeviceDisconnecting");
                            }

                            @Override
                            public void onDeviceDisconnected(String deviceAddress) {
                                Log.i(TAG, "DFU: onDeviceDisconnected");
                            }

                            @Override
                            public void onDfuCompleted(String deviceAddress) {
                                state.put("code", 0);
                                state.put("progress", 100);
                                callback.invokeAndKeepAlive(mGson.toJson(state));
                                Log.i(TAG, "DFU: onDfuCompleted");
                                DfuServiceListenerHelper.unregisterProgressListener(context, this);
                            }

                            @Override
                            public void onDfuAborted(String deviceAddress) {
                                state.put("code", 12004);
                                state.put("progress", 0);
                                callback.invokeAndKeepAlive(mGson.toJson(state));
                                Log.i(TAG, "DFU: onDfuAborted");
                                DfuServiceListenerHelper.unregisterProgressListener(context, this);
                            }

                            @Override
                            public void onError(String deviceAddress, int error, int errorType, String message) {
                                state.put("code", 12004);
                                state.put("progress", 0);
                                callback.invokeAndKeepAlive(mGson.toJson(state));
                                Log.e(TAG, "DFU: onError error=" + error + " type=" + errorType + " msg=" + message);
                                DfuServiceListenerHelper.unregisterProgressListener(context, this);
                            }
                        });

                        // 启动OTA升级
                        DfuServiceInitiator starter = new DfuServiceInitiator(macAddress)
                                .setDeviceName("OTA")
                                .setKeepBond(false) // 是否保持配对
                                .setForceDfu(false) // 是否强制DFU
                                .setPacketsReceiptNotificationsEnabled(true) // 是否开启通知
                                .setPacketsReceiptNotificationsValue(6) // 通知间隔
                                .setMtu(64) // MTU值
                                .disableMtuRequest() // 禁用MTU请求
                                .setDisableNotification(true) // 禁用通知
                                .setForeground(false) // 是否前台服务
                                .setZip(zipPath); // ota文件路径

                        dfuController = starter.start(context, DfuService.class);
                        Log.i(TAG, "DFU: started");
                    } else if (otaType == 2) {
                        // wifi ota升级
                        Map<String, Object> state = new HashMap<>();
                        // Wi-Fi OTA first asks the pro operation to start, and a state listener is
                        // attached only on SUCCESS. Any other start code is replied once as a
                        // plain number string, not as the {code, progress} JSON.
                        bodyFatProBLEOperation.wifiOTA(otaXsId, zipPath, new ICallback<XsBaseData<SSdkCode>>() {
                            @Override
                            public void onCall(XsBaseData<SSdkCode> data) {
                                SSdkCode code = data.getResponseData();
                                if (code == SSdkCode.SUCCESS) {
                                    Log.i(TAG, "onCall: wifiOTA");
                                    // 设置OTA状态回调
                                    bodyFatProBLEOperation.setWifiOTAStateCallback(otaXsId, new ICallback<XsBaseData<Integer>>() {
                                        @Override
                                        public void onCall(XsBaseData<Integer> data) {
                                            Log.i(TAG, "onCall: setWifiOTAStateCallback");
                                            int progress = data.getResponseData();
                                            // Only a progress of exactly 100 counts as completion.
                                            // 40 gives {code:12003, progress:40}, and 100 gives
                                            // {code:0, progress:100}.
                                            if (progress == 100) {
                                                // 更新成功
                                                state.put("code", 0);
                                            } else {
                                                // 更新进度
                                                state.put("code", 12003);
                                            }
                                            state.put("progress", progress);
                                            callback.invokeAndKeepAlive(mGson.toJson(state));
                                            Log.i(TAG, "onCall: " + progress);
                                        }
                                    });
                                } else {
                                    callback.invoke(code.getCode() + "");
                                }
                            }
                        });
                    }
                    break;
                }

                case getNotifyStatus:
                    getNotificationPermissionStatus(context);
                    // isSysOpen comes from NotificationsUtils and isOpen from
                    // NotificationManagerCompat. The two checks are reported as separate booleans
                    // in one JSON object.
                    boolean sysNotificationsEnabled = NotificationsUtils.isNotificationEnabled(context);
                    boolean notificationsEnabled = NotificationManagerCompat.from(context).areNotificationsEnabled();
                    Map<String, Object> state = new HashMap<>();
                    if (sysNotificationsEnabled) {
                        state.put("isSysOpen", true);
                    } else {
                        state.put("isSysOpen", false);
                    }
                    if (notificationsEnabled) {
                        state.put("isOpen", true);
                    } else {
                        state.put("isOpen", false);
                    }
                    callback.invoke(mGson.toJson(state));
                    break;
                case checkLocationPermission:
                    // This check and the two below answer synchronously through
                    // PermissionCaseResult.translate, which maps the boolean to the reply string.
                    boolean locationPermission =
                            XsBluetoothManager.instance.checkLocationPermission(context);
                    callback.invoke(PermissionCaseResult.translate(locationPermission));
                    break;
                case checkNotificationPermission:
                    boolean notificationPermission =
                            XsBluetoothManager.instance.checkNotificationPermission(context);
                    callback.invoke(PermissionCaseResult.translate(notificationPermission));
                    break;
                case isLocationServiceEnabled:
                    boolean locationServiceEnabled =
                            XsBluetoothManager.instance.isLocationServiceEnabled(context);
                    callback.invoke(PermissionCaseResult.translate(locationServiceEnabled));
                    break;
                case toNotifySetting:
                    // 跳转系统通知设置页
                    Intent intent = new Intent("android.settings.NOTIFICATION_SETTINGS");
                    // FLAG_ACTIVITY_NEW_TASK is needed because context need not be an Activity. No
                    // reply is sent for this event.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                    break;
                case isJumpToWater:
                    callback.invoke(JPush.INSTANCE.popWaterData());
                    break;
                case isSupportHw:

                    // 调用 initService 初始化，成功=支持（true），失败=不支持（false）
                    boolean supportHw =  HuaweiUtils.instance.initService(context);
                    callback.invoke(mGson.toJson(supportHw));
                    break;
                case isHealthKitAvailable:
                    // true=支持
                    boolean support = HuaweiUtils.instance.isHealthKitAvailable(context);
                    callback.invoke(mGson.toJson(support));
                    break;
                case requestHwScope:
                    // The callback is stored under the event name before HuaweiActivity is
                    // launched. This branch invokes nothing itself, so any reply has to come
                    // through that stored callback.
                    HuaweiUtils.instance.setCallback(callback, sdkEvent.name());
                    Intent intent1 = new Intent(context, HuaweiActivity.class);
                    intent1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent1);
                    break;

                case huaweiInsert:
                    JSONObject insertJson = JsonInputNormalizer.toJsonObject(data);
                    String healthStr = insertJson.optString("healthData");
                    long time = insertJson.optLong("time");
                    // healthData arrives as a JSON string inside the request and is parsed with
                    // Gson. The reply is "true" as soon as insert returns; insert's own outcome is
                    // not checked here.
                    HealthData healthData = mGson.fromJson(healthStr, HealthData.class);

                    HuaweiUtils.instance.insert(context,healthData, time);

                    callback.invoke(mGson.toJson(true));

                    break;

                case readHwStep:
                    JSONObject stepJson = JsonInputNormalizer.toJsonObject(data);
                    // A missing startTime or endTime defaults to 0 through optLong. The callback
                    // is registered under the event name before the read starts. The summation,
                    // sport-record, scope and authorization branches below follow the same
                    // pattern.
                    long start = stepJson.optLong("startTime");
                    long end = stepJson.optLong("endTime");
                    Log.e(TAG, "receive: "+ "start:"+start+",end:"+end);
                    HuaweiUtils.instance.setCallback(callback, sdkEvent.name());
                    HuaweiUtils.instance.readStep(context,start, end,sdkEvent.name());
                    break;

                case readHwDailySummation:
                    JSONObject sumJson = JsonInputNormalizer.toJsonObject(data);
                    start = sumJson.optLong("startTime");
                    end = sumJson.optLong("endTime");
                    Log.e(TAG, "receive: "+ "start:"+start+",end:"+end);
                    HuaweiUtils.instance.setCallback(callback, sdkEvent.name());
                    HuaweiUtils.instance.readHwDailySummation(context,start, end,sdkEvent.name());
                    break;

                case readHwSportRecord:
                    JSONObject recordJson = JsonInputNormalizer.toJsonObject(data);
                    start = recordJson.optLong("startTime");
                    end = recordJson.optLong("endTime");
                    Log.e(TAG, "receive: "+ "start:"+start+",end:"+end);
                    HuaweiUtils.instance.setCallback(callback, sdkEvent.name());
                    HuaweiUtils.instance.readSportRecord(context,start, end,sdkEvent.name());
                    break;
                case getHwScopes:
                    HuaweiUtils.instance.setCallback(callback,sdkEvent.name());
                    HuaweiUtils.instance.getScopes(context,sdkEvent.name());
                    break;

                case checkHWAuthorization:
                    // 处理华为api授权情况
                    HuaweiUtils.instance.setCallback(callback,sdkEvent.name());
                    HuaweiUtils.instance.getHealthAppAuthorization(context,sdkEvent.name());

                    break;

                case cancelAuthorization:
                    // 处理取消授权
                    HuaweiUtils.instance.setCallback(callback,sdkEvent.name());
                    HuaweiUtils.instance.cancelAuthorization(context,sdkEvent.name());

                    break;
                case startStep:
                    // Replies "true" only when the step keep-alive was enabled; see startStep for
                    // the conditions.
                    String sResult = startStep(context);
                    callback.invoke(sResult);
                    break;
                case stopStep:
                    // Success is reported by the service's onDestroy callback, not by this branch.
                    // stopStep replies "-1" itself only on failure.
                    OnServiceCallback onServiceCallback = new OnServiceCallback() {
                        @Override
                        public void onDestroy() {
                            callback.invoke("0");
                        }
                    };
                    stopStep( context,onServiceCallback,callback);
                    break;
                case fetchStep:
                    String sResult2 = fetchStep(context);
                    callback.invoke(sResult2);
                    break;
                case appleStepCount:
                    // Hourly step counts for a time range read from data, or "[]" when they are
                    // not available.
                    String sResult3 = appleStepCount(context,data);
                    callback.invoke(sResult3);
                    break;

                case startHeartRate:
                    JSONObject sjson = JsonInputNormalizer.toJsonObject(data);
                    // seconds defaults to 30. Each analyzer update is streamed as JSON, with
                    // redValue truncated to an int, so 12.9 becomes 12.
                    int seconds = sjson.optInt("seconds", 30);
                    OnHeartRateCallback onScreenHeartRateCallback = new OnHeartRateCallback() {
                        @Override
                        public void onCall(int state,int heartRate, int signal, int heartRateStatus,double redValue) {
                            Map<String, Object> state1 = new HashMap<>();
                            state1.put("state",state);
                            state1.put("heartRate", heartRate);
                            state1.put("signal", signal);
                            state1.put("heartRateStatus", heartRateStatus);
                            state1.put("redValue",(int)redValue);
                            callback.invokeAndKeepAlive(mGson.toJson(state1));
                        }
                    };
                    CameraHeartRateAnalyzer.INSTANCE.startAnalysis(onScreenHeartRateCallback,context,seconds);
                    break;
                case stopHeartRate:
                    CameraHeartRateAnalyzer.INSTANCE.stopAnalysis();
                    callback.invoke("0");
                    break;
                case receiveImage:
                    OnImageCallback onImageCallback = new OnImageCallback() {
                        @Override
                        public void onImage(String image) {
                            callback.invokeAndKeepAlive(image);
                        }
                    };
                    // Each image string the analyzer delivers is streamed through
                    // invokeAndKeepAlive.
                    CameraHeartRateAnalyzer.INSTANCE.receiveImage(onImageCallback);
                    break;
                case applyCameraPermission:
                    // Uses the same 0/1/2 codes as the other permission requests but emits no
                    // native log line.
                    PermissionUtils.permission(Manifest.permission.CAMERA).callback(new PermissionUtils.FullCallback() {
                        @Override
                        public void onGranted(List<String> granted) {
                            callback.invoke("0");
                        }
                        @Override
                        public void onDenied(List<String> deniedForever, List<String> denied) {
                            // 返回码：0 全部激活，1 未激活，2 已永久拒绝
                            int a = denied.size() > 0 ? 1 : 0;
                            int b = deniedForever.size() > 0 ? 2 : a;
                            callback.invoke(b + "");
                        }
                    }).request();
                    break;
                case microStatus:
                    // Checks the current grant only and shows no dialog: "1" when RECORD_AUDIO is
                    // granted, "-1" otherwise.
                    if (PermissionUtils.isGranted(Manifest.permission.RECORD_AUDIO)) {
                        callback.invoke("1");
                    }else {
                        callback.invoke("-1");
                    }
                    break;
                case openVoice:
                    VoiceManager.getInstance().init(context);
                    callback.invoke("0");
                    break;
                case playVoice:
                    // 只播放 content，为空时不播放
                    JSONObject vjson = JsonInputNormalizer.toJsonObject(data);
                    String content = vjson.optString("content", "");
                    // An empty or missing content skips playback but still replies "0".
                    if (!content.isEmpty()) {
                        VoiceManager.getInstance().playVoice(content);
                    }
                    callback.invoke("0");
                    break;
                case stopVoice:
                    VoiceManager.getInstance().stopVoice();
                    callback.invoke("0");
                    break;
                case openSpeech:
                    // Unlike the other requests, any denial, whether permanent or not, replies
                    // "1".
                    PermissionUtils.permission(Manifest.permission.RECORD_AUDIO).callback(new PermissionUtils.FullCallback() {
                        @Override
                        public void onGranted(List<String> granted) {
                            callback.invoke("0");
                        }
                        @Override
                        public void onDenied(List<String> deniedForever, List<String> denied) {
                            callback.invoke("1");
                        }
                    }).request();
                    break;
                case startSpeech:
                    Log.i("SPEECH_DEBUG", "========== startSpeech 开始 ==========");
                    // VoiceManager is initialised again here, so startSpeech does not depend on an
                    // earlier openVoice. "0" means startRecording reported success.
                    VoiceManager.getInstance().init(context);
                    Log.i("SPEECH_DEBUG", "VoiceManager 已初始化");
                    boolean success = VoiceManager.getInstance().startRecording();
                    Log.i("SPEECH_DEBUG", "startRecording 返回: " + success);
                    callback.invoke(success ? "0" : "1");
                    break;
                case stopSpeech:
                    Log.i("SPEECH_DEBUG", "========== stopSpeech 开始 ==========");
                    String filePath = VoiceManager.getInstance().stopRecording();
                    Log.i("SPEECH_DEBUG", "stopRecording 返回路径: " + filePath);
                    // An empty string is sent when stopRecording returns no path.
                    callback.invoke(filePath != null ? filePath : "");
                    break;

                case bleCheck:
                    JSONObject bleCheckJson = JsonInputNormalizer.toJsonObject(data);
                    // duration defaults to 0 when absent. The CheckBean result is serialized with
                    // Gson and sent in a single reply.
                    long duration = bleCheckJson.optLong("duration", 0);
                    emitNativeLog("[bleCheck] start duration=" + duration);
                    CheckUtils.INSTANCE.check(context, duration, new ICallback<CheckBean>() {
                        @Override
                        public void onCall(CheckBean check) {
                            emitNativeLog("[bleCheck] result");
                            callback.invoke(mGson.toJson(check));
                        }
                    });
                    break;

                case bleCheckCancel:
                    CheckUtils.INSTANCE.cancel();
                    emitNativeLog("[bleCheckCancel] result=0");
                    callback.invoke("0");
                    break;

                case bleScanCompatibility:
                    JSONObject bleScanJson = JsonInputNormalizer.toJsonObject(data);
                    emitNativeLog("[bleScanCompatibility] start");
                    boolean started = BleScanCompatibilityWrapper.instance.start(context, bleScanJson, callback);
                    // When start returns false, the wrapper has already answered the callback, so
                    // this branch only logs.
                    if (!started) {
                        Log.w(TAG, "bleScanCompatibility: start 被拒绝（wrapper 已 callback 错误）");
                    }
                    break;

                case bleScanCompatibilityCancel:
                    BleScanCompatibilityWrapper.instance.cancel(callback);
                    emitNativeLog("[bleScanCompatibilityCancel] requested");
                    break;

                case getLibVersion:
                    // Returns the plugin's fixed version; the SDK is not queried.
                    callback.invoke(XsFlutterLibVersion.REF);
                    break;

                case cleanup:
                    Log.i(TAG, "receive: cleanup requested");
                    // Replies with the Integer 0, not the string "0" that most other branches
                    // send; before cleanup, which silences every callback made until then.
                    callback.invoke(0);
                    cleanup(context);
                    break;

                case printDoc:
                    // 返回码：0 成功、1 失败
                    boolean printOk = PrintDocUtils.print(context, data);
                    // PrintDocUtils.print decides whether printing succeeded, and the boolean is
                    // mapped to "0" or "1".
                    callback.invoke(printOk ? "0" : "1");
                    break;
            }
            return true;
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            callback.invoke("error-" + e.getMessage());
            return false;
        } catch (JSONException e) {
            e.printStackTrace();
            callback.invoke("JSONException error");
            return false;
        }
    }

    /**
     * Wraps the callback so that every reply to an operation also emits an "[op] ..." log line.
     * Requests without a func, and callback registrations such as setWeightCallback, are returned
     * unwrapped, so their repeated readings produce no log lines.
     */
    private MyUniJSCallback wrapOperationCallback(String operation, Object data, MyUniJSCallback callback) {
        String func = extractOperationFunction(data);
        if (func.isEmpty() || isCallbackRegistration(func)) {
            return callback;
        }

        emitNativeLog("[op] " + operation + "." + func + " start");
        return new MyUniJSCallback(new FlutterCallback() {
            @Override
            public void invoke(Object param) {
                emitNativeLog("[op] " + operation + "." + func + " keep=false result=" + summarizeOperationResult(param));
                callback.invoke(param);
            }

            @Override
            public void invokeAndKeepAlive(Object param) {
                emitNativeLog("[op] " + operation + "." + func + " keep=true result=" + summarizeOperationResult(param));
                callback.invokeAndKeepAlive(param);
            }
        },"operationLog:" + operation + "." + func);
    }

    private String extractOperationFunction(Object data) {
        try {
            // Returns "" for any input JsonInputNormalizer cannot turn into a JSON object, so a
            // malformed request simply goes unwrapped.
            return JsonInputNormalizer.toJsonObject(data).optString("func", "");
        } catch (Exception e) {
            return "";
        }
    }

    private boolean isCallbackRegistration(String func) {
        // Matches names such as setMeasureCallback or setWeightCallback. syncHistory and
        // changeUnit do not match, so they are wrapped.
        return func.startsWith("set") && func.endsWith("Callback");
    }

    private String summarizeOperationResult(Object param) {
        // Lets only short numeric results into the log: 3, true, "12004" and "-1" pass through,
        // JSON text becomes "received", and null becomes "null".
        if (param instanceof Number || param instanceof Boolean) {
            return String.valueOf(param);
        }
        if (param instanceof String && ((String) param).matches("-?\\d+")) {
            return (String) param;
        }
        return param == null ? "null" : "received";
    }

    private void parseHeightOperation(Object data, MyUniJSCallback callback) throws JSONException {
        JSONObject json = JsonInputNormalizer.toJsonObject(data);
        String func = json.optString("func");

        // Only setMeasureCallback is handled. Any other func gets no reply at all.
        if ("setMeasureCallback".equals(func)) {
            // 设置 UNI 原生插件返回事件回调
            heightOperation.setMeasureCallback(new ICallback<XsHeightTestInfo>() {
                @Override
                public void onCall(XsHeightTestInfo xsHeightTestInfo) {
                    Log.i(TAG, "onCall: "+mGson.toJson(xsHeightTestInfo));

                    callback.invokeAndKeepAlive(mGson.toJson(xsHeightTestInfo));
                }
            });
        }
    }

    private void parseTapOperation(Object data, MyUniJSCallback callback) throws JSONException {
        JSONObject json = JsonInputNormalizer.toJsonObject(data);
        String func = json.optString("func");

        // The three checks below are independent ifs; a func matching none of them gets no reply.
        if ("setMeasureCallback".equals(func)) {
            // 设置 UNI 原生插件返回事件回调
            tapOperation.setMeasureCallback(new ICallback<XsTapTestInfo>() {
                @Override
                public void onCall(XsTapTestInfo xsTapTestInfo) {
                    Log.i(TAG, "onCall: "+mGson.toJson(xsTapTestInfo));
                    callback.invokeAndKeepAlive(mGson.toJson(xsTapTestInfo));
                }
            });
        }

        if ("changeUnit".equals(func)) {
            JSONObject jsonData = json.optJSONObject("data");
            int unit = jsonData.optInt("unit");
            // Unit changes pass an empty device id to the tap operation instead of an xsId from
            // the request.
            tapOperation.changeUnit("", unit, new ICallback<SSdkCode>() {
                @Override
                public void onCall(SSdkCode sSdkCode) {
                    callback.invoke(sSdkCode.getCode() + "");
                }
            });
        }

        if ("calcCircumferenceAlgDecode".equals(func)) {
            JSONObject jsonData = json.optJSONObject("data");
            JSONObject uInfo = jsonData.optJSONObject("uInfo");
            JSONObject circumference = jsonData.optJSONObject("circumference");
            // uInfo and circumference must both be present in data. They are mapped with Gson onto
            // XsUserInfo and Circumference, and the standard info comes back in one reply.
            XsUserInfo xsUserInfo = mGson.fromJson(uInfo.toString(), XsUserInfo.class);
            Circumference circumferenceObj = mGson.fromJson(circumference.toString(), Circumference.class);

            tapOperation.calcCircumferenceAlgDecode("", xsUserInfo, circumferenceObj, new ICallback<XsTapStandardInfo>() {
                @Override
                public void onCall(XsTapStandardInfo xsTapStandardInfo) {
                    callback.invoke(mGson.toJson(xsTapStandardInfo));
                }
            });
        }
    }

    private void parseBabyScaleOperation(Object data, MyUniJSCallback callback, BabyBLEOperation operation) throws JSONException {
        JSONObject json = JsonInputNormalizer.toJsonObject(data);
        String func = json.optString("func");
        JSONObject jsonData = json.optJSONObject("data");

        // Missing data becomes an empty object, so optString and optInt fall back to "" and 0
        // instead of throwing. Command replies prefer the SSdkCode inside XsBaseData and fall back
        // to its outer code when that is null.
        if (jsonData == null) {
            jsonData = new JSONObject();
        }
        switch (func) {
            case "syncDate":
                String xsId = jsonData.optString("xsId");
                Calendar calendar = Calendar.getInstance();
                int year = calendar.get(Calendar.YEAR);
                int hour = calendar.get(Calendar.HOUR_OF_DAY);
                Calendar zero = Calendar.getInstance();
                // Day 0 of January rolls back to the last day of the previous year, so day is the
                // 1-based day of the year. At 10:00 on the first day of the year, the difference
                // is 34 hours, which gives 1.
                zero.set(year, Calendar.JANUARY, 0,0,0);
                int day = (int) ((calendar.getTimeInMillis() - zero.getTimeInMillis()) / (1000 * 60 * 60 * 24));
                // The device receives the year as an offset from 2000, together with the current
                // hour, minute and second.
                year -= 2000;
                Log.i(TAG, "parseBabyScaleOperation: day:"+day+" year:"+year);
                operation.syncDate(xsId, year, day, hour, calendar.get(Calendar.MINUTE), calendar.get(Calendar.SECOND), new ICallback<XsBaseData<SSdkCode>>() {
                    @Override
                    public void onCall(XsBaseData<SSdkCode> sSdkCodeXsBaseData) {
                        SSdkCode sSdkCode = sSdkCodeXsBaseData.getResponseData();
                        if (sSdkCode != null) {
                            callback.invoke(sSdkCode.getCode() + "");
                        }else {
                            callback.invoke(sSdkCodeXsBaseData.getCode() + "");
                        }
                    }
                });
                break;
            case "changeUnit":
                operation.changeUnit(jsonData.optString("xsId"), jsonData.optInt("unit"), new ICallback<XsBaseData<SSdkCode>>() {
                    @Override
                    public void onCall(XsBaseData<SSdkCode> sSdkCodeXsBaseData) {
                        SSdkCode sSdkCode = sSdkCodeXsBaseData.getResponseData();
                        if (sSdkCode != null) {
                            callback.invoke(sSdkCode.getCode() + "");
                        }else {
                            callback.invoke(sSdkCodeXsBaseData.getCode() + "");
                        }
                    }
                });
                break;
            case "changeUser":
                operation.changeUser(jsonData.optString("xsId"), jsonData.optInt("userId"), new ICallback<XsBaseData<SSdkCode>>() {
                    @Override
                    public void onCall(XsBaseData<SSdkCode> sSdkCodeXsBaseData) {
                        SSdkCode sSdkCode = sSdkCodeXsBaseData.getResponseData();
                        if (sSdkCode != null) {
                            callback.invoke(sSdkCode.getCode() + "");
                        }else {
                            callback.invoke(sSdkCodeXsBaseData.getCode() + "");
                        }
                    }
                });
                break;
            case "syncHistory":
                operation.syncHistory(jsonData.optString("xsId"), jsonData.optInt("userId"), new ICallback<XsBaseData<XsBabyHistoryTestInfo>>() {
                    @Override
                    public void onCall(XsBaseData<XsBabyHistoryTestInfo> xsBabyHistoryTestInfoXsBaseData) {
                        // History records are streamed through invokeAndKeepAlive, each serialized
                        // together with its XsBaseData wrapper.
                        callback.invokeAndKeepAlive(mGson.toJson(xsBabyHistoryTestInfoXsBaseData));
                    }
                });
                break;
            case "setWeightCallback":
                operation.setWeightCallback(new ICallback<XsBaseData<XsBabyTestInfo>>() {
                    @Override
                    public void onCall(XsBaseData<XsBabyTestInfo> xsBabyTestInfoXsBaseData) {
                        // Only the response data is sent, without the XsBaseData wrapper.
                        callback.invokeAndKeepAlive(mGson.toJson(xsBabyTestInfoXsBaseData.getResponseData()));
                    }
                });
                break;
            case "holdWeight":
                operation.holdWeight(jsonData.optString("xsId"), new ICallback<XsBaseData<SSdkCode>>() {
                    @Override
                    public void onCall(XsBaseData<SSdkCode> sSdkCodeXsBaseData) {
                        SSdkCode sSdkCode = sSdkCodeXsBaseData.getResponseData();
                        if (sSdkCode != null) {
                            callback.invoke(sSdkCode.getCode() + "");
                        }else{
                            callback.invoke(sSdkCodeXsBaseData.getCode() + "");
                        }
                    }
                });
                break;
            case "getSupportFunc":
                String xsIdStr = jsonData.optString("xsId");
                XsDeviceInfo deviceInfo = XsBluetoothManager.instance.parseXsId(xsIdStr);
                // Broadcast devices are answered locally from BabyOperationContract without
                // querying the device. Other ids, or ids that cannot be parsed, go through the BLE
                // operation.
                if (deviceInfo != null && deviceInfo.getConType() == DeviceConType.bleBroadcast) {
                    callback.invoke(mGson.toJson(BabyOperationContract.buildBroadcastSupportFuncPayload()));
                } else {
                    operation.getSupportFunc(xsIdStr, new ICallback<XsBaseData<XsBabyFuncInfo>>() {
                        @Override
                        public void onCall(XsBaseData<XsBabyFuncInfo> baseData) {
                            callback.invoke(mGson.toJson(baseData));
                        }
                    });
                }
                break;
            default:
                // An unknown func still gets one reply, built by BabyOperationContract.
                callback.invoke(mGson.toJson(BabyOperationContract.buildUnsupportedFuncPayload(func)));
                break;
        }
    }

    private void parseKitchenScaleOperation(Object data, MyUniJSCallback callback, KitchenOperation operation) throws JSONException {
        JSONObject json = JsonInputNormalizer.toJsonObject(data);
        String func = json.optString("func");

        if ("setWeightCallback".equals(func)) {
            // The same listener is set on the passed-in operation and on the BLE operation, so
            // readings from either connection type reach this callback.
            ICallback iCallback = new ICallback<XsKitchenTestInfo>() {
                @Override
                public void onCall(XsKitchenTestInfo kitchenTestInfo) {
                    callback.invokeAndKeepAlive(mGson.toJson(kitchenTestInfo));
                }
            };
            operation.setWeightCallback(iCallback);
            kitchenBLEOperation.setWeightCallback(iCallback);
        }

        if ("zeroClearing".equals(func)) {
            // zeroClearing, getSupportUnits and changeUnit always use kitchenBLEOperation and read
            // xsId from the data object.
            String xsId = json.optJSONObject("data").optString("xsId");
            kitchenBLEOperation.zeroClearing(xsId, new ICallback<SSdkCode>() {
                @Override
                public void onCall(SSdkCode sSdkCode) {
                    callback.invoke(sSdkCode.getCode()+"");
                }
            });
        }

        if ("getSupportUnits".equals(func)) {
            String xsId = json.optJSONObject("data").optString("xsId");
            kitchenBLEOperation.getSupportUnits(xsId, new ICallback<XsBaseData<int[]>>() {
                @Override
                public void onCall(XsBaseData<int[]> intXsBaseData) {
                    callback.invoke(mGson.toJson(intXsBaseData));
                }
            });
        }

        if ("changeUnit".equals(func)) {
            JSONObject jsonObject = json.optJSONObject("data");
            String xsId = jsonObject.optString("xsId");
            int unit = jsonObject.optInt("unit");
            kitchenBLEOperation.changeUnit(xsId, unit, new ICallback<SSdkCode>() {
                @Override
                public void onCall(SSdkCode sSdkCode) {
                    callback.invoke(sSdkCode.getCode()+"");
                }
            });
        }
    }

    /**
     * Returns 0 when the app's notifications are enabled, -1 otherwise. hasStepPermissions
     * requires 0.
     */
    private int getNotificationPermissionStatus(Context context) {
        int status = -1;
        Boolean enable = NotificationManagerCompat.from(context.getApplicationContext()).areNotificationsEnabled();
        if (enable) {
            status = 0;
        } else {
            status = -1;
        }
        return status;
    }

    /**
     * Makes the same permission request as applySportPermission but has no callback; the 0/1/2
     * result is only logged.
     */
    public void grant() {
        String[] permissions = null;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
            permissions = new String[] {"android.permission.ACTIVITY_RECOGNITION"};
        }else {
            permissions = new String[]{"android.permission.ACTIVITY_RECOGNITION", "android.permission.POST_NOTIFICATIONS"};
        }
        PermissionUtils.permission(permissions).callback(new PermissionUtils.FullCallback() {
            @Override
            public void onGranted(List<String> granted) {
                Log.i(TAG, "onGranted: 0");
            }
            @Override
            public void onDenied(List<String> deniedForever, List<String> denied) {
                // 返回码：0 全部激活，1 未激活，2 已永久拒绝
                int a = denied.size() > 0 ? 1 : 0;
                int b = deniedForever.size() > 0 ? 2 : a;
                Log.i(TAG, "onGranted: " + b);
            }
        }).request();
    }

    /**
     * Enables the step keep-alive only when the permissions and a step-counter sensor are both
     * present. A failure while enabling is logged and the flag is set back to false. The reply is
     * Gson's "true" or "false".
     */
    private String startStep(Context context) {
        Boolean result = false;

        if (hasStepPermissions(context) && hasStepSensor(context)) {
            try {
                StepKeepAlive.setEnabled(context.getApplicationContext(), true);
                result = true;
            } catch (Exception e) {
                Log.e(TAG, "startStep: start service failed", e);
                StepKeepAlive.setEnabled(context.getApplicationContext(), false);
            }
        }

        return mGson.toJson(result);
    }

    /**
     * Disables the keep-alive first, then stops the service. On success, the reply comes from
     * onServiceCallback.onDestroy.
     */
    private void stopStep(Context context, OnServiceCallback onServiceCallback, MyUniJSCallback callback) {
        try {
            Context appContext = context.getApplicationContext();
            StepKeepAlive.setEnabled(appContext, false);
            MyForegroundService.stopService(appContext, onServiceCallback);
        } catch (Exception e) {
            Log.e(TAG, "stopStep: stop service failed", e);
            callback.invoke("-1");
        }
    }

    /**
     * Returns "[]" when there is no step counter, when the service returns null or blank text, or
     * when reading fails.
     */
    private String fetchStep(Context context) {
        String result = "[]";

        if (!hasStepSensor(context)) {
            return result;
        }

        try {
            String data = MyForegroundService.fetchStep(context.getApplicationContext());
            if (data != null && !data.trim().isEmpty()) {
                result = data;
            }
        } catch (Exception e) {
            Log.e(TAG, "fetchStep: fetch data failed", e);
        }

        return result;
    }

    private String appleStepCount(Context context, Object data) {
        String result = "[]";

        if (!hasStepSensor(context)) {
            return result;
        }

        // A null data, a missing sensor or any parse or read failure all give "[]". parseRange
        // supplies the start and end as range[0] and range[1].
        if (data == null) {
            return result;
        }

        try {
            long[] range = AppleStepCountInputParser.parseRange(data);
            String response = MyForegroundService.fetchHourlySteps(context.getApplicationContext(), range[0], range[1]);
            if (response != null && !response.trim().isEmpty()) {
                result = response;
            }
        } catch (Exception e) {
            Log.e(TAG, "appleStepCount: fetch data failed", e);
        }

        return result;
    }

    private boolean hasStepPermissions(Context context) {
        // The checks run in order: activity recognition, then POST_NOTIFICATIONS on API 33 and
        // above, then whether notifications are actually enabled. The first one that fails returns
        // false.
        if (!PermissionUtils.isGranted(Manifest.permission.ACTIVITY_RECOGNITION)) {
            return false;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
                && !PermissionUtils.isGranted(Manifest.permission.POST_NOTIFICATIONS)) {
            return false;
        }
        return getNotificationPermissionStatus(context) == 0;
    }

    private boolean hasStepSensor(Context context) {
        // Only TYPE_STEP_COUNTER counts. A missing SensorManager is treated as having no sensor.
        SensorManager sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        if (sensorManager == null) {
            return false;
        }

        Sensor stepCounter = sensorManager.getDefaultSensor(Sensor.TYPE_STEP_COUNTER);
        return stepCounter != null;
    }

}
