/*
 * Gives the app a single entry point to the Bluetooth SDK and forwards almost every call to the
 * SdkPresenter singleton. The isInit flag decides which calls reach the presenter: it becomes true
 * only after a successful initSDK and becomes false again in destroy. The exclusive-session
 * methods add a second check, mayUse, on top of the plain scan and disconnect calls. They also
 * save the scan strategy that was in force before a session so its owner can restore it later.
 */
package com.ss.bluetooth.sscore;

import android.content.Context;
import android.os.Build;

import com.ss.bluetooth.callback.ConnectCallback;
import com.ss.bluetooth.callback.ICallback;
import com.ss.bluetooth.data.XsDeviceInfo;
import com.ss.bluetooth.plugin.InjectorImp;
import com.ss.bluetooth.plugin.dfu.IDfu;
import com.ss.bluetooth.sscore.blestate.ScanContext;
import com.ss.bluetooth.sscore.operation.OperationManager;
import com.ss.bluetooth.sscore.operation.ScaleOperation;
import com.ss.bluetooth.ssenum.BluetoothStateEnum;
import com.ss.bluetooth.ssenum.DeviceStatus;
import com.ss.bluetooth.ssenum.SSdkCode;
import com.ss.bluetooth.utils.FileLogger;
import com.xshq.sdk.model.DeviceInfo;

/**
 * 蓝牙设备管理类
 */
public enum XsBluetoothManager {
    instance;

    private static final String TAG = "SSBluetooth";

    private final SdkPresenter sdkPresenter = SdkPresenter.getInstance();

    /**
     * Scan, connect, disconnect and listener calls below do nothing, or return
     * SDK_NOT_INITIALIZED, while this is false.
     */
    private boolean isInit;

    private String  version = "1.1.1";

    /**
     * 初始化sdk，已初始化时返回当前环境检测结果
     *
     * @param context ctx
     */
    public int initSDK(Context context) {
        // The logger is set up and the version is logged on every call, even when the SDK is
        // already running.
        FileLogger.instance.init(context);
        EventCenter.log("version: " + instance.getLibVersion());
        // A repeat call does not initialise again; it only returns the current environment check
        // code.
        if (isInit) {
            return sdkPresenter.check_env()
                    .getCode();
        }

        int result = sdkPresenter.init(context);
        // isInit becomes true only on SUCCESS, so after a failed init a later call runs the full
        // init again.
        if (result == SSdkCode.SUCCESS.getCode()) {
            isInit = true;
        }
        return result;
    }

    /**
     * 初始化sdk
     *
     * @param context     ctx
     * @param scanType 传给 SdkPresenter 的初始化标志
     */
    public int initSDK(Context context, int scanType) {
        FileLogger.instance.init(context);
        EventCenter.log("initSDK: " + instance.getLibVersion());
        // As in the one-argument overload, a repeat call returns the environment check, and
        // scanType is not applied.
        if (isInit) {
            return sdkPresenter.check_env()
                    .getCode();
        }

        int result = sdkPresenter.init(context, scanType);
        if (result == SSdkCode.SUCCESS.getCode()) {
            isInit = true;
        }
        return result;
    }

    /**
     * 需要android12检测权限
     */
    public boolean checkPermission(Context ctx) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            // Returns the negation of checkPermissions for both Bluetooth permissions on API 31
            // and above. Older releases return true without checking anything.
            return !SdkPresenter.getInstance()
                    .checkPermissions(ctx, "android.permission.BLUETOOTH_CONNECT", "android.permission.BLUETOOTH_SCAN");
        }
        return true;
    }

    /**
     * 定位权限是否已授予
     */
    public boolean checkLocationPermission(Context ctx) {
        // Unlike checkPermission, there is no version gate here; both location permissions go
        // through the same negated checkPermissions call.
        return !sdkPresenter.checkPermissions(ctx, "android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION");
    }

    /**
     * 通知权限是否已授予（Android 13 以下无需运行时权限）
     */
    public boolean checkNotificationPermission(Context ctx) {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU
                || !sdkPresenter.checkPermissions(ctx, "android.permission.POST_NOTIFICATIONS");
    }

    /**
     * 系统定位服务是否开启
     */
    public boolean isLocationServiceEnabled(Context ctx) {
        return sdkPresenter.checkLocationServer(ctx);
    }

    /**
     * 设置 SDK 日志回调
     */
    public void logcat(ICallback<String> cb) {
        EventCenter.setMsgCallback(cb);
    }

    /**
     * Stores the operation in the shared OperationManager registry.
     * BaseCoreContext.registerOperation later picks operations out of this registry by class.
     */
    public void registOperation(String type, ScaleOperation operation) {
        OperationManager.instance
                .register(type, operation);
    }

    public void unRegistOperation(String type) {
        OperationManager.instance
                .unRegister(type);
    }

    /**
     * 设置扫描监听器
     *
     * @param method mehod
     */
    public void onDeviceFound(String method, ICallback<XsDeviceInfo> cb) {
        // A listener set before init succeeds is dropped, so call this after initSDK.
        if (isInit) {
            sdkPresenter.onBleDeviceFound(method, cb);
        }
    }

    public void unDeviceFound(String call) {
        if (isInit) {
            sdkPresenter.unDeviceFound(call);
        }
    }

    /**
     * 设置蓝牙开关状态回调
     *
     * @param method mehod
     * @param cb     cb
     */
    public void onBluetoothStateChange(String method, ICallback<BluetoothStateEnum> cb) {
        // Not gated on isInit, so this listener can be set before initSDK.
        sdkPresenter.onBluetoothStateChange(method, cb);
    }

    public void unBluetoothStateChange(String method) {
        sdkPresenter.unBluetoothStateChange(method);
    }

    /**
     * 设置连接回调
     *
     * @param method mehod
     */
    public void onConnectionStateChange(String method, ConnectCallback connectCb) {
        // Like onDeviceFound, this is silently ignored until init succeeds.
        if (isInit) {
            sdkPresenter.onBleConnectChange(method, connectCb);
        }
    }

    public void unConnectionStateChange(String method) {
        if (isInit) {
            sdkPresenter.unConnectionStateChange(method);
        }
    }


    /**
     * 判断广播数据是否来自本sdk支持的设备
     */
    public boolean isXsDevice(byte[] scanRecord, String mac) {
        DeviceInfo deviceInfo = SdkPresenter.getInstance().protocol.parseScan(scanRecord, mac);
        // Any non-null parse result counts as a supported device; the parsed info is thrown away,
        // so use parseDevice to keep it.
        return deviceInfo != null;
    }

    /**
     * 获取设备类型
     */
    public int productType(String xsId) {
        return SdkPresenter.getInstance().protocol.getProductType(xsId);
    }

    /**
     * 获取设备信息
     */
    public DeviceInfo parseDevice(byte[] scanRecord, String mac) {
        return SdkPresenter.getInstance().protocol.parseScan(scanRecord, mac);
    }

    /**
     * 根据 xsId 解析设备信息
     */
    public XsDeviceInfo parseXsId(String xsId) {
        DeviceInfo deviceInfo = sdkPresenter.parseXsId(xsId);
        // Null when parseXsId finds no device, so callers can test for null.
        return deviceInfo == null ? null : new XsDeviceInfo(0, deviceInfo);
    }

    /**
     * 断开连接
     */
    public void disconnect() {
        if (isInit) {
            sdkPresenter.disconnect();
        }
    }

    /**
     * 开始扫描
     */
    public int startScan() {
        if (isInit) {
            // Before init no scan starts, and the caller gets SDK_NOT_INITIALIZED instead of the
            // presenter's code.
            return sdkPresenter.bleStartDiscovery();
        }
        return SSdkCode.SDK_NOT_INITIALIZED.getCode();
    }

    /**
     * 停止扫描
     */
    public void stopScan() {
        if (isInit) {
            sdkPresenter.bleStopDiscovery();
        }
    }

    /**
     * 连接，自动停止扫描
     *
     * @param deviceId mac
     * @param callback 结果
     */
    public void connect(String deviceId, ICallback<SSdkCode> callback) {
        // autoStopScan defaults to true.
        connect(deviceId, true, callback);
    }

    /**
     * 连接
     *
     * @param deviceId mac
     * @param callback 结果
     */
    public void connect(String deviceId, boolean autoStopScan, ICallback<SSdkCode> callback) {
        if (isInit) {
            // Before init the callback is never called, so a caller waiting on it gets no result.
            sdkPresenter.connect(deviceId, autoStopScan, callback);
        }
    }

    /**
     * 连接，且不计时超时时长
     *
     * @param deviceId mac
     * @param callback 结果
     */
    public void connectWithoutOverTime(String deviceId, ICallback<SSdkCode> callback) {
        if (isInit) {
            sdkPresenter.connectWithoutOverTime(deviceId, callback);
        }
    }

    /**
     * 获取硬件信息
     *
     * @param result 结果
     */
    public void getHardwareInfo(ICallback<String> result) {
        // Not gated on isInit; the callback goes straight to the presenter.
        sdkPresenter.addHardwareInfo(result);
    }

    /**
     * 销毁资源
     */
    public void destroy() {
        if (isInit) {
            // isInit is cleared before the presenter is destroyed, so a later initSDK runs a full
            // init rather than only the environment check.
            isInit = false;
        }
        EventCenter.log("destroy");
        sdkPresenter.destroy();
    }

    public String getLibVersion() {
        // Joins the local version and the presenter's version with a hyphen, for example "1.1.1-"
        // followed by whatever getVersion returns.
        return this.version + "-" + sdkPresenter.getVersion();
    }

    public IDfu getDfuExecutor() {
        // Looks up the executor by its fully qualified class name through InjectorImp, typed as
        // IDfu.
        return InjectorImp.getInstance("com.ss.executor.DfuExecutor", IDfu.class);
    }

    /**
     * 按扫描策略初始化sdk（AUTO 按手机选择）
     */
    public int initSDK(Context context, BluetoothScanStrategy strategy) {
        // AUTO goes to the one-argument initSDK; any other strategy passes its legacyType value as
        // scanType. Either way, an SDK that is already initialised only returns the environment
        // check, and the strategy is not applied.
        return strategy == BluetoothScanStrategy.AUTO ? initSDK(context) : initSDK(context, strategy.legacyType());
    }

    /**
     * 当前连接状态：取状态机的状态，扫描中连接仍空闲（ready）
     */
    public DeviceStatus getCurrentConnectionStatus() {
        DeviceStatus status = sdkPresenter.getContext().getDeviceStatus();
        // Only scanning is mapped to ready; every other status passes through unchanged, so
        // connected stays connected.
        return status == DeviceStatus.scanning ? DeviceStatus.ready : status;
    }

    /**
     * 立即停止扫描（不等 ScanContext 的 2 秒延迟）
     */
    public void forceStopScan() {
        if (isInit) {
            // Found listeners are detached before the state change and the stop, the same order
            // BleConnectionContext.doStopScan uses.
            sdkPresenter.removeFoundFromCalls();
            // Only a ScanContext is moved to ready; any other context keeps its state, and only
            // the scan is stopped.
            if (sdkPresenter.getContext() instanceof ScanContext) {
                sdkPresenter.getContext().update(null, DeviceStatus.ready);
            }
            sdkPresenter.doStopScan();
        }
    }

    // ---- 独占会话：持有者可切换扫描策略、扫描、断开，结束后恢复原策略 ----

    /** 会话开始前的扫描策略，恢复时用 */
    private BluetoothScanStrategy strategyBeforeSession;

    /**
     * Holding the session is what makes mayUse reject calls with a null owner and calls from any
     * other owner.
     */
    public boolean acquireExclusiveSession(String ownerId) {
        return BluetoothExclusiveSession.shared().acquire(ownerId);
    }

    /**
     * Releasing does not restore the saved scan strategy. Call
     * restoreScanStrategyForExclusiveSession first, while still the owner, because restore checks
     * ownership.
     */
    public void releaseExclusiveSession(String ownerId) {
        BluetoothExclusiveSession.shared().release(ownerId);
    }

    /** 无会话时 ownerId 为 null 的调用可用；有会话时只有持有者可用 */
    private boolean mayUse(String ownerId) {
        BluetoothExclusiveSession session = BluetoothExclusiveSession.shared();
        // Example: with a session held by "a", mayUse(null) is false, mayUse("a") is true and
        // mayUse("b") is false.
        return ownerId == null ? !session.isActive() : session.isOwner(ownerId);
    }

    /**
     * @return 0 成功；未初始化返回 SDK_NOT_INITIALIZED；他人持有会话返回 SDK_BUSY
     */
    public int setScanStrategyForExclusiveSession(BluetoothScanStrategy strategy, String ownerId) {
        // The init check comes first, so an SDK that is not initialised returns
        // SDK_NOT_INITIALIZED even when another owner holds the session.
        if (!isInit) {
            return SSdkCode.SDK_NOT_INITIALIZED.getCode();
        }
        if (!mayUse(ownerId)) {
            return SSdkCode.SDK_BUSY.getCode();
        }
        // Only the first change made by an owner saves the prior strategy, so restore goes back to
        // the strategy in force before the session. Calls with a null owner change the strategy
        // without saving it.
        if (ownerId != null && strategyBeforeSession == null) {
            strategyBeforeSession = sdkPresenter.getScanStrategy();
        }
        sdkPresenter.setScanStrategy(strategy);
        return SSdkCode.SUCCESS.getCode();
    }

    public void restoreScanStrategyForExclusiveSession(String ownerId) {
        // Non-owners and calls with nothing saved are ignored. The saved value is cleared even
        // when the SDK is no longer initialised, and in that case it is not reapplied.
        if (!BluetoothExclusiveSession.shared().isOwner(ownerId) || strategyBeforeSession == null) {
            return;
        }
        if (isInit) {
            sdkPresenter.setScanStrategy(strategyBeforeSession);
        }
        strategyBeforeSession = null;
    }

    public int initSDKForExclusiveSession(Context context, BluetoothScanStrategy strategy, String ownerId) {
        // This does not require isInit, because this call is the one that performs init.
        if (!mayUse(ownerId)) {
            return SSdkCode.SDK_BUSY.getCode();
        }
        // The prior strategy is read from the presenter and saved before init, so restore can undo
        // the strategy passed here.
        if (ownerId != null && strategyBeforeSession == null) {
            strategyBeforeSession = sdkPresenter.getScanStrategy();
        }
        return initSDK(context, strategy);
    }

    public int startScanForExclusiveSession(String ownerId) {
        // A refused caller gets SDK_BUSY; an allowed caller gets startScan's own code, which can
        // be SDK_NOT_INITIALIZED.
        return mayUse(ownerId) ? startScan() : SSdkCode.SDK_BUSY.getCode();
    }

    public void stopScanForExclusiveSession(String ownerId) {
        // A call refused by mayUse is dropped without any result or error.
        if (mayUse(ownerId)) {
            stopScan();
        }
    }

    public void forceStopScanForExclusiveSession(String ownerId) {
        if (mayUse(ownerId)) {
            forceStopScan();
        }
    }

    public void disconnectForExclusiveSession(String ownerId) {
        // Same gate as the other session calls; a refused caller's disconnect is simply skipped.
        if (mayUse(ownerId)) {
            disconnect();
        }
    }

}
