/*
 * Acts as a single shared facade over the Bluetooth layer. init stores the Context, registers a
 * receiver for adapter state changes and builds the Protocol and CommandManager. It then picks a
 * scan adapter (bluetoothF), either from a user-chosen scan type or from the phone brand and
 * grade, and opens that adapter when check_env passes. Scanning and sending go straight to
 * bluetoothF, while connecting, disconnecting and discovery go through the current
 * BluetoothContext state object. Results come back through a map holding one callback per CBType,
 * and the isConnect flag gates sending, queuing, replies and hardware reads. init must run first,
 * because later calls use the context and bluetoothF it sets.
 */
package com.ss.bluetooth.sscore;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.location.LocationManager;

import androidx.core.content.ContextCompat;

import com.ss.bluetooth.blecore.DCBluetoothDevice;
import com.ss.bluetooth.blecore.scans.BluetoothBaseAdapter;
import com.ss.bluetooth.blecore.scans.BluetoothScanBALANCED;
import com.ss.bluetooth.blecore.scans.BluetoothScanDefault;
import com.ss.bluetooth.blecore.scans.BluetoothScanNoLimit;
import com.ss.bluetooth.blecore.scans.DeviceClassifier;
import com.ss.bluetooth.blecore.scans.DeviceScanMode;
import com.ss.bluetooth.callback.ICallback;
import com.ss.bluetooth.callback.Task;
import com.ss.bluetooth.data.XsDeviceInfo;
import com.ss.bluetooth.sscore.blestate.BleConnectionContext;
import com.ss.bluetooth.sscore.blestate.BluetoothContext;
import com.ss.bluetooth.sscore.blestate.DefaultCoreContext;
import com.ss.bluetooth.sscore.blestate.StopScanContext;
import com.ss.bluetooth.sscore.command.Command;
import com.ss.bluetooth.sscore.command.CommandManager;
import com.ss.bluetooth.sscore.operation.OperationManager;
import com.ss.bluetooth.sscore.operation.ScaleOperation;
import com.ss.bluetooth.sscore.parse.DefaultParse;
import com.ss.bluetooth.ssenum.BluetoothStateEnum;
import com.ss.bluetooth.ssenum.CBType;
import com.ss.bluetooth.ssenum.DeviceStatus;
import com.ss.bluetooth.ssenum.SSdkCode;
import com.ss.bluetooth.ssenum.cmd.SendCmd;
import com.ss.bluetooth.utils.LocationUtils;
import com.xshq.sdk.Protocol;
import com.xshq.sdk.model.DeviceInfo;

import java.util.HashMap;
import java.util.Map;

public class SdkPresenter {
    /**
     * Set by init and read by every permission, location and scan call, so those calls need init
     * to have run first.
     */
    private Context context;
    private static final String TAG = "SdkPresenter";
    /**
     * Becomes true on a connected status, in createBLEConnection and in broadcastConnect. Becomes
     * false on disconnect, scanning or ready, and any other status leaves it as it is.
     */
    private boolean isConnect;
    /**
     * Fetched once when the instance is built; check_env reads only its enabled flag.
     */
    private BluetoothAdapter mBtAdapter = BluetoothAdapter.getDefaultAdapter();
    /**
     * The scan and connection adapter. It is chosen in init, replaced by setScanStrategy and set
     * to null by destroy.
     */
    private BluetoothBaseAdapter bluetoothF;
    /**
     * Holds at most one callback per CBType, so registering a type again replaces the earlier
     * callback.
     */
    private Map<CBType, ICallback> callbacks = new HashMap<>();
    public Protocol protocol = new Protocol();
    /**
     * -1 means no user choice, so init picks by phone. 0 picks the no-limit scanner, 1 the
     * balanced one, and any other value the default.
     */
    private int scanType = -1;
    /**
     * Starting state. init rebuilds the same pairing, and setState swaps it.
     */
    private BluetoothContext bluetoothContext = new StopScanContext(new DefaultCoreContext());
    private BluetoothStateReceiver bluetoothStateReceiver;
    /**
     * Filled lazily by getInstance; the private constructor leaves that as the only way to get an
     * instance.
     */
    private static SdkPresenter sdkPresenter;
    //存入一个即可，因为只存在一个扫描的广播回调
    private ICallback<XsDeviceInfo> foundDeviceCallback;
    /**
     * Scan listeners keyed by caller key. A single dispatcher forwards each found device to every
     * entry here.
     */
    private Map<String, ICallback> scanCallbacks;
    /**
     * Adapter-state listeners keyed by caller key, fed by the dispatcher that
     * onBluetoothStateChange registers under bleState.
     */
    private Map<String, ICallback> bleCallbacks;
    /**
     * Connection-status listeners keyed by caller key, fed by the dispatcher that
     * onBleConnectChange registers under deviceStatus.
     */
    private Map<String, ICallback> connectCallbacks;

    /**
     * Only a SUCCESS result is ever served from the cache, so failures are always checked again.
     * The start time of 0 makes the first cached call run a real check.
     */
    private SSdkCode lastEnvCheckResult = SSdkCode.SUCCESS;
    private long lastEnvCheckTime = 0;
    /**
     * Window in milliseconds used by check_env_with_cache.
     */
    private static final long ENV_CHECK_CACHE_DURATION = 3000; // 3秒缓存

    /**
     * Returns true when either the GPS or the network provider is enabled. It uses the application
     * context, so any Context passed in works.
     */
    public boolean checkLocationServer(Context context) {
        LocationManager locationManager = (LocationManager) context.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
        boolean gps = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        boolean network = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        if (gps || network) {
            return true;
        }
        return false;
    }
    private SdkPresenter() {
    }

    /**
     * Creates the instance on first call and returns that same object on every later call.
     */
    public static SdkPresenter getInstance() {
        if (sdkPresenter == null) {
            sdkPresenter = new SdkPresenter();
        }
        return sdkPresenter;
    }

    /**
     * 扫描模式选择-手机品牌
     */
    private void scanTypeByPhone() {
        // HUAWEI, XIAOMI and OPPO are split by device grade: LOW gets the no-limit scanner,
        // BALANCED gets the balanced scanner, and any other grade gets the default. The listed
        // mid-range brands and UNKNOWN use the default scanner, while GOOGLE and any unlisted
        // brand use the no-limit one.
        switch (DeviceClassifier.getDeviceBrand()) {
            case HUAWEI:
            case XIAOMI:
            case OPPO:
                 if (DeviceClassifier.getCurrentDeviceGrade() == DeviceScanMode.LOW) {
                    bluetoothF = new BluetoothScanNoLimit();
                }else if (DeviceClassifier.getCurrentDeviceGrade() == DeviceScanMode.BALANCED) {
                    bluetoothF = new BluetoothScanBALANCED();
                }else {
                    bluetoothF = new BluetoothScanDefault();
                }
                break;
            case REDMI:
            case VIVO:
            case REALME:
            case ONEPLUS:
            case SAMSUNG:
            case HONOR:
            case MEIZU:
            case LENOVO:
            case ASUS:
            case MOTOROLA:
            case UNKNOWN:
                bluetoothF = new BluetoothScanDefault();
                break;
            case GOOGLE:
                bluetoothF = new BluetoothScanNoLimit();
                break;
            default:
                bluetoothF = new BluetoothScanNoLimit();
                break;
        }
    }

    /**
     * 扫描模式选择-用户选择
     */
    private void scanTypeBySelect() {
        // For example, init(ctx, 1) sets scanType to 1, so the balanced scanner is built;
        // init(ctx, 5) falls through to the default scanner.
        if (scanType == 0) {
            bluetoothF = new BluetoothScanNoLimit();
        } else if (scanType == 1) {
            bluetoothF = new BluetoothScanBALANCED();
        } else {
            bluetoothF = new BluetoothScanDefault();
        }
    }

    /**
     * 初始化sdk
     *
     * @return 环境检查结果码
     */
    public int init(final Context context) {
        // Stored first because check_env below reads this context.
        this.context = context;
        EventCenter.log("init start");
        // The receiver is registered only once per lifetime. A later init skips this block until
        // destroy sets the field back to null.
        if (bluetoothStateReceiver == null) {
            bluetoothStateReceiver = new BluetoothStateReceiver();
            try {
                IntentFilter intent = new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED);
                context.registerReceiver(bluetoothStateReceiver, intent);
            } catch (Exception e) {
                e.printStackTrace();
                // If the first registration throws, the receiver is unregistered and then
                // registered again with the same filter.
                context.unregisterReceiver(bluetoothStateReceiver);
                IntentFilter intent = new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED);
                context.registerReceiver(bluetoothStateReceiver, intent);
            }
        }
        // Each init starts from a fresh stopped-scan state and a fresh CommandManager, which
        // replaces any queue held before.
        bluetoothContext = new StopScanContext(new DefaultCoreContext());
        commandManager = new CommandManager();
        try {
            protocol = new Protocol();
            protocol.authToken(context);
            DefaultParse.instance.init();
        } catch (Exception e) {
            // Failures in token authorization or parser setup surface as an unchecked exception
            // instead of a result code.
            throw new RuntimeException(e);
        }
        // A scan type stored by the two-argument init, or by setScanStrategy, takes precedence
        // over brand detection.
        if (scanType != -1) {
            scanTypeBySelect();
        } else {
            scanTypeByPhone();
        }
        SSdkCode ble_code = check_env();
        // The adapter is opened only when every environment check passes. The code is returned
        // either way so the caller can react to it.
        if (ble_code == SSdkCode.SUCCESS) {
            bluetoothF.openBluetoothAdapter();
        }
        return ble_code.getCode();
    }

    public int init(final Context context, int scanType) {
        // The chosen type stays stored, so a later one-argument init keeps using it.
        this.scanType = scanType;
        return init(context);
    }

    /**
     * 添加适配器的回调
     */
    public synchronized void addCallbackByType(CBType type, ICallback callback) {
        // Synchronized so that concurrent registration and removal do not interleave on the shared
        // HashMap.
        callbacks.put(type, callback);
    }

    /**
     * 关闭适配器的回调
     */
    public synchronized void offCallbackByType(CBType type) {
        callbacks.remove(type);
    }

    /**
     * 通过适配器得到回调接口
     */
    public ICallback getCallback(CBType type) {
        // Recreates the map when it is missing, so lookups return null rather than failing.
        if(callbacks == null) {
            callbacks = new HashMap<>();
        }
        return callbacks.get(type);
    }

    public void addFoundFromCalls() {
        // Registers the scan fan-out dispatcher. If onBleDeviceFound was never called, the
        // dispatcher is null and a null callback is stored.
        addCallbackByType(CBType.deviceFound, foundDeviceCallback);
    }

    public void removeFoundFromCalls() {
        // broadcastConnect calls this so that found-device events stop reaching scan listeners
        // once connected.
        offCallbackByType(CBType.deviceFound);
    }

    /**
     * 获取状态适配器
     *
     * @return bluetoothStateContext
     */
    public BluetoothContext getContext() {
        return bluetoothContext;
    }

    /**
     * 切换状态适配器，销毁旧状态并执行新状态
     */
    public void setState(BluetoothContext bluetoothContext) {
        // The old state is destroyed before the field is replaced, and only then is the new
        // state's handler run. A null argument throws NullPointerException at the handler call.
        if (this.bluetoothContext != null) {
            this.bluetoothContext.onDestroy();
        }
        this.bluetoothContext = bluetoothContext;
        bluetoothContext.handler();
    }

    /**
     * 用于更新状态适配器设备状态
     */
    public void updateState(DeviceInfo device, DeviceStatus deviceStatus) {
        // The state object sees the status before the connection flag changes.
        bluetoothContext.update(device, deviceStatus);
        switch (deviceStatus) {
            case connected:
                isConnect = true;
                break;
            case disconnect:
            case scanning:
            case ready:
                isConnect = false;
                break;
            default:
        }
    }

    /**
     * 解析出设备信息
     *
     * @return 空字符串或null时返回null
     */
    public DeviceInfo parseXsId(String s) {
        // Returns null for a null or empty id without calling the protocol, and recreates the
        // protocol if it is missing.
        if (s == null || s.equals("")) return null;
        if (protocol == null) {
            protocol = new Protocol();
        }
        return protocol.parseXsId(s);
    }


    /**
     * 获取扫描到的设备
     *
     * @return allScanDevices
     */
    public Map<String, DCBluetoothDevice> getScanList() {
        // Needs bluetoothF, so it must not be called before init or after destroy.
        return bluetoothF.getScanList();
    }

    public BluetoothBaseAdapter getBluetoothF() {
        return bluetoothF;
    }

    /**
     * 获取所适配的蓝牙扫描方法名
     */
    public String bleScanName() {
        // The name is whatever the chosen adapter's toString returns.
        return bluetoothF.toString();
    }

    /**
     * 切换扫描策略（独占会话用）：换成该策略的扫描适配器
     */
    public void setScanStrategy(BluetoothScanStrategy strategy) {
        // The legacy type is stored first so that getScanStrategy and any later init reflect the
        // new choice. The adapter is opened only after an uncached environment check succeeds.
        scanType = strategy.legacyType();
        bluetoothF = BluetoothScannerFactory.create(strategy);
        if (check_env() == SSdkCode.SUCCESS) {
            bluetoothF.openBluetoothAdapter();
        }
    }

    public BluetoothScanStrategy getScanStrategy() {
        // A stored type with no matching strategy, including the initial -1 when it has no match,
        // is reported as AUTO.
        BluetoothScanStrategy strategy = BluetoothScanStrategy.fromLegacyType(scanType);
        return strategy == null ? BluetoothScanStrategy.AUTO : strategy;
    }

    /**
     * 启动蓝牙发现
     *
     * @return 环境检查结果码
     */
    public int doScan() {
        // Uses the cached check because scans are started often. Discovery starts before the
        // found-device dispatcher is registered, and the code is returned in both cases.
        SSdkCode ble_code = check_env_with_cache();
        if (ble_code == SSdkCode.SUCCESS) {
            EventCenter.log("启动扫描 ing");
            bluetoothF.startBluetoothDevicesDiscovery(context);
            addFoundFromCalls();
        }
        return ble_code.getCode();
    }

    public void doStopScan() {
        // Returns silently when the environment check fails, without stopping any scan task.
        if (check_env() != SSdkCode.SUCCESS) {
            return;
        }
        bluetoothF.stopAllScanTasks(context);
    }

    public int bleStartDiscovery() {
        // The current state object decides whether and how discovery starts.
        return bluetoothContext.doStartScan();
    }

    public void bleStopDiscovery() {

        if (bluetoothContext != null) {
            bluetoothContext.doStopScan();
        }
    }

    /**
     * Note the sense: returns true as soon as any permission is not granted, and false when all
     * are granted or none were passed.
     */
    public boolean checkPermissions(Context context, String... permissions) {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                // permission isn't granted
                return true;
            }
        }
        return false;
    }

    public SSdkCode check_env() {
        // On Android 12 and later only BLUETOOTH_CONNECT and BLUETOOTH_SCAN are required. Earlier
        // versions require both location permissions and a location provider being on. Checks run
        // in order and the first failure is returned.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.S) {
            {
                Boolean isNoAllGranted = checkPermissions(context, Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN);
                if (isNoAllGranted) {
                    return SSdkCode.APP_BLE_PERMISSION_DENIED;
                }
            }
        } else {
            {
                Boolean isNoAllGranted = checkPermissions(context, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
                if (isNoAllGranted) {
                    return SSdkCode.APP_LOCATION_PERMISSION_DENIED;
                }
            }
            // check location is open
            {
                boolean isOpen = checkLocationServer(context);
                if (!isOpen) {
                    return SSdkCode.SYSTEM_LOCATION_OFF;
                }
            }
        }

        // Even with every permission in place, a disabled adapter yields BLE_OFF.
        if (!mBtAdapter.isEnabled()) {
            return SSdkCode.BLE_OFF;
        }
        //华为手机还需开启系统定位
        if (!checkLocationServer(context) && LocationUtils.isHuawei()) {
            return SSdkCode.SYSTEM_LOCATION_OFF;
        }
        return SSdkCode.SUCCESS;
    }

    /**
     * 带缓存的环境检查方法
     * 主要用于扫描等高频操作
     */
    public SSdkCode check_env_with_cache() {
        // Example: a success at 10000 ms makes a call at 12500 reuse it, since 2500 is under 3000.
        // A call at 13000 checks again, since 3000 is not under 3000.
        long currentTime = System.currentTimeMillis();
        
        // 如果上次检查成功且时间未超过缓存时长，直接返回缓存结果
        if (lastEnvCheckResult == SSdkCode.SUCCESS && 
            (currentTime - lastEnvCheckTime) < ENV_CHECK_CACHE_DURATION) {
            EventCenter.log("使用环境检查缓存结果");
            return lastEnvCheckResult;
        }
        
        // 执行实际的环境检查
        SSdkCode result = check_env();
        // Stored whether it passed or failed. A failure is never reused, because the cache branch
        // requires SUCCESS.
        lastEnvCheckResult = result;
        lastEnvCheckTime = currentTime;
        return result;
    }
    
    /**
     * 清除环境检查缓存
     * 用于手动重置环境检查状态
     */
    public void clearEnvCheckCache() {
        // Time 0 makes the elapsed time exceed the window, so the next cached call performs a real
        // check.
        lastEnvCheckResult = SSdkCode.SUCCESS;
        lastEnvCheckTime = 0;
        EventCenter.log("清除环境检查缓存");
    }

    /**
     * 按类型解析数据并交给对应回调
     */
    public void parseCallback(CBType cb, String o) {
        // The callback may be null if nothing is registered for this type; it is handed to the
        // parser as is.
        DefaultParse.instance.doParse(cb, o, getCallback(cb));
    }


    /**
     * 获取连接的目标蓝牙设备
     */
    public DeviceInfo getDevice() {
        // Reads the device held by the current state object, which may differ after setState.
        return bluetoothContext.getDevice();
    }

    /**
     * 组合actions
     */
    public void connect(String xsId, boolean auto, ICallback<SSdkCode> callback) {
        // Delegates with the timeout enabled.
        this.connect(xsId,auto,true,callback);
    }
    public void connectWithoutOverTime(String xsId, ICallback<SSdkCode> callback) {
        // Always asks for automatic connection and turns the timeout off.
        this.connect(xsId,true,false,callback);
    }
    public void connect(String xsId, boolean auto,boolean isEnableOverTime, ICallback<SSdkCode> callback) {
        // The callback is registered before the check, so it replaces any earlier connect callback
        // even when the check fails.
        SSdkCode ble_code = check_env();
        CBType connectType = CBType.connect;
        addCallbackByType(connectType, callback);
        if (ble_code == SSdkCode.SUCCESS) {
            // The timeout flag is set on the core context before doConnect so that this attempt
            // uses it. setAuto is applied only after doConnect.
            bluetoothContext.getContext().isEnableOverTime = isEnableOverTime;
            // A null or empty id gives a null DeviceInfo, which is still passed to doConnect.
            DeviceInfo deviceInfo = parseXsId(xsId);
            //开始连接
            bluetoothContext.doConnect(deviceInfo);
            //设置是否自动连接
            bluetoothContext.setAuto(auto);
        } else {
            // 环境检查未通过，直接发送连接结果
            EventCenter.sendEvent(connectType.name(), ble_code.name());
        }
    }

    /**
     * 断开连接并释放相关状态
     */
    public void disconnect() {
        // The command queue is released and the hardware info cleared before the state is asked to
        // disconnect, and the state is released last.
        commandManager.release();
        bluetoothContext.setHardwareInfo("");
        bluetoothContext.resetReconnect();
        bluetoothContext.doDisconnect();
        bluetoothContext.release();
    }

    /**
     * 绑定蓝牙连接状态改变回调
     */
    public void onBleConnectChange(String key, ICallback<DeviceStatus> callback) {
        //如果注册为空
        if (connectCallbacks == null) {
            // The first registration creates the map and registers a single dispatcher under
            // deviceStatus; later calls only add entries. The try surrounds the whole loop, so a
            // listener that throws stops delivery to the listeners after it for that event.
            connectCallbacks = new HashMap<>();
            //分发给所有已注册的回调
            this.addCallbackByType(CBType.deviceStatus, new ICallback<DeviceStatus>() {
                @Override
                public void onCall(DeviceStatus s) {
                    if (connectCallbacks != null) {
                        try {
                            for (ICallback<DeviceStatus> cb : connectCallbacks.values()) {
                                cb.onCall(s);
                            }
                        } catch (Exception e) {
                            EventCenter.log(e.getMessage());
                            e.printStackTrace();
                        }
                    }
                }
            });
        }
        // Using the same key again replaces the earlier listener.
        connectCallbacks.put(key, callback);
    }

    public void offBleConnectionChange(ICallback<DeviceStatus> action1) {
        // The argument is not used. This removes the dispatcher and drops every keyed listener, so
        // the next onBleConnectChange starts afresh.
        this.offCallbackByType(CBType.deviceStatus);
        connectCallbacks = null;
    }

    /**
     * 取消绑定扫描设备回调
     */
    public void unDeviceFound(String key) {
        // Does nothing if no scan listener was ever added.
        if (this.scanCallbacks != null) {
            this.scanCallbacks.remove(key);
        }
    }

    /**
     * 绑定扫描到设备回调
     */
    public void onBleDeviceFound(String key, ICallback<XsDeviceInfo> cb) {
        // The dispatcher is created here but not registered. doScan registers it through
        // addFoundFromCalls, so listeners should exist before a scan starts. As with connection
        // status, one listener that throws ends delivery for that device.
        if (scanCallbacks == null) {
            scanCallbacks = new HashMap<>();
            foundDeviceCallback = new ICallback<XsDeviceInfo>() {
                @Override
                public void onCall(XsDeviceInfo o) {
                    if (scanCallbacks != null) {
                        try {
                            for (ICallback<XsDeviceInfo> cb : scanCallbacks.values()) {
                                cb.onCall(o);
                            }
                        } catch (Exception e) {
                            EventCenter.log(e.getMessage());
                            e.printStackTrace();
                        }
                    }
                }
            };
        }
        // Using the same key again replaces the earlier listener.
        scanCallbacks.put(key, cb);
    }

    /**
     * Only removes the keyed listener; the dispatcher stays registered under deviceStatus.
     */
    public void unConnectionStateChange(String key) {
        if (this.connectCallbacks != null) {
            this.connectCallbacks.remove(key);
        }
    }

    /**
     * 添加获取硬件信息的回调
     */
    public void addHardwareInfo(ICallback<String> callback) {
        // When connected, the callback is stored under deviceHardware before the read is
        // requested. Otherwise it is called immediately with an empty string.
        if (isConnect) {
            callbacks.put(CBType.deviceHardware, callback);
            bluetoothF.readHardware();
        } else {
            callback.onCall("");
        }
    }

    /**
     * 设置硬件信息
     */
    public void setHardwareInfo(String hardwareInfo) {
        // Stored in the current state object, so replacing the state via setState leaves this
        // value behind.
        bluetoothContext.setHardwareInfo(hardwareInfo);
    }

    /**
     * 获取硬件信息
     */
    public String getHardwareInfo() {
        // Read from the current state object; disconnect clears it to an empty string.
        return bluetoothContext.getHardwareInfo();
    }

    /**
     * 发送指令到数据接收方
     *
     * @return 是否发送成功
     */
    public boolean doSend(byte[] b) {
        // Returns false without writing when not connected; otherwise returns the adapter's write
        // result.
        if (isConnect) {
            return bluetoothF.writeBLECharacteristicValue(b);
        }
        return false;
    }

    /**
     * 建立BLE连接
     */
    public void createBLEConnection(DeviceInfo deviceInfo) {
        // The environment check result is not used here. The connected flag is set before the
        // connection attempt, and the task's own callback does nothing.
        check_env();
        isConnect = true;
        bluetoothF.createBLEConnection(new Task(context) {
            @Override
            public void onCall(Object o) {
            }
        }, deviceInfo);
    }

    /**
     * 广播方式进行连接后使用
     */
    public void broadcastConnect(DeviceInfo xsId, boolean isAuto) {
        // The flag is set and scan forwarding is stopped before the adapter starts the broadcast
        // connection.
        isConnect = true;
        removeFoundFromCalls();
        bluetoothF.broadcastConnection(context, xsId, isAuto);
    }

    /**
     * 广播方式进行断开连接后使用
     */
    public void broadcastDisconnect() {
        // Leaves isConnect unchanged; only updateState clears it.
        bluetoothF.broadcastDisconnection();
    }

    /**
     * 发送指令到数据接收方
     *
     * @return 是否发送成功
     */
    public boolean doSend(Command cmd) {
        if (isConnect) {
            // The command is encoded with the shared protocol and the xsId of the device held by
            // the current state, so a device must already be set.
            return bluetoothF.writeBLECharacteristicValue(cmd.parse(protocol,getDevice().getXsId()));
        }
        return false;
    }

    /**
     * 将指令加入队列，仅在透传连接状态下有效
     */
    public void sendCommand(Command cmd) {
        // Commands are queued only while connected and only in the BleConnectionContext state.
        // When not connected nothing is logged.
        if (isConnect) {
            if (bluetoothContext instanceof BleConnectionContext) {
                EventCenter.log(cmd.getCmd().name());
                commandManager.addCommand(cmd);
            } else {
                EventCenter.log("当前非透传连接状态，指令下发无效");
            }
        }
    }

    /**
     * 断开蓝牙连接 切断一切关联的操作
     */
    public void closeBLEConnection() {
        // Does nothing when no adapter exists.
        if (bluetoothF != null) {
            bluetoothF.closeBLEConnection(bluetoothContext.getDevice(), context);
        }
    }

    /**
     * 将收到的信息进行回复
     */
    public void reply(SendCmd code) {
        if (isConnect) {
            // Hands the receipt to the command queue, and only while connected.
            commandManager.receiveReply(code);
        }
    }

    /**
     * 指令回执：结束当前发送项，并把结果交给各操作登记的该指令回调
     */
    public void completeTransaction(SendCmd cmd, Object payload) {
        // The queue is told about the receipt first. Then every operation that registered a
        // callback for this command receives the payload.
        reply(cmd);
        for (ScaleOperation op : bluetoothContext.getOperationList()) {
            ICallback cb = op.getCommandTypeCallback(cmd);
            if (cb != null) {
                cb.onCall(payload);
            }
        }
    }

    /**
     * 销毁该实例，释放内存
     */
    public void destroy() {
        // Order matters: scans are stopped and the connection closed while bluetoothF still
        // exists, and the references are set to null only at the end. The receiver is unregistered
        // only if init registered one, and setting it to null lets a later init register again.
        if (callbacks != null) {
            callbacks.clear();
        }
        commandManager.release();
        if (context != null && bluetoothStateReceiver != null) {
            context.unregisterReceiver(bluetoothStateReceiver);
            bluetoothStateReceiver = null;
            doStopScan();
        }
        closeBLEConnection();
        if (bluetoothContext != null) {
            bluetoothContext.resetReconnect();
            bluetoothContext.release();
            // The current state is reset and released before it is destroyed, but the field keeps
            // it, so a later setState calls onDestroy on it again.
            bluetoothContext.onDestroy();
        }
        OperationManager.instance.destroy();
        bluetoothF = null;
        foundDeviceCallback = null;
        bleCallbacks = null;
        scanCallbacks = null;
        connectCallbacks = null;
    }

    public int getVersion() {
        // Reads the version from the shared Protocol instance.
        return protocol.getLibVersion();
    }


    public void onBluetoothStateChange(String key, ICallback<BluetoothStateEnum> action) {
        if (bleCallbacks == null) {
            bleCallbacks = new HashMap<>();
            // The dispatcher is registered under bleState on the singleton. Because the
            // constructor is private, that is the same object as this.
            sdkPresenter.addCallbackByType(CBType.bleState, new ICallback<BluetoothStateEnum>() {
                @Override
                public void onCall(BluetoothStateEnum o) {
                    if (bleCallbacks != null) {
                        try {
                            for (ICallback cb : bleCallbacks.values()) {
                                cb.onCall(o);
                            }
                        } catch (Exception e) {
                            EventCenter.log(e.getMessage());
                            e.printStackTrace();
                        }
                    }
                }
            });
        }
        // Using the same key again replaces the earlier listener.
        bleCallbacks.put(key, action);
    }

    public void unBluetoothStateChange(String key) {
        // Removes only the keyed listener; the bleState dispatcher stays registered.
        if (bleCallbacks != null) {
            this.bleCallbacks.remove(key);
        }
    }

    /**
     * Public JSON text with three parallel arrays, memory, infoMemory and timeMemory, of ten
     * entries each.
     */
    public String proStr = "{\"time\":1731654623,\"memory\":[{\"bhWaterRate\":45.01413,\"bhBodyFatRate\":38.590343,\"bhWHR\":0.86914855,\"bhBodyFatKgTrunk\":12.236712,\"bhBodyFatKgLeftLeg\":4.1421313,\"bhBodyFatKgRightLeg\":4.1364393,\"bhBodyFatKgLeftArm\":1.9491452,\"bhBodyFatKgRightArm\":1.9372382,\"bhMuscleKgTrunk\":17.025345,\"bhMuscleKgLeftLeg\":6.1626954,\"bhMuscleKgRightLeg\":6.1380243,\"bhMuscleKgLeftArm\":1.8680732,\"bhMuscleKgRightArm\":1.8585125},{\"bhWaterRate\":45.50207,\"bhBodyFatRate\":37.95368,\"bhWHR\":0.86914855,\"bhBodyFatKgTrunk\":12.331279,\"bhBodyFatKgLeftLeg\":4.1768723,\"bhBodyFatKgRightLeg\":4.1703367,\"bhBodyFatKgLeftArm\":1.968787,\"bhBodyFatKgRightArm\":1.9584882,\"bhMuscleKgTrunk\":16.997618,\"bhMuscleKgLeftLeg\":6.1810727,\"bhMuscleKgRightLeg\":6.1554213,\"bhMuscleKgLeftArm\":1.8684107,\"bhMuscleKgRightArm\":1.8601661},{\"bhWaterRate\":44.98007,\"bhBodyFatRate\":38.63895,\"bhWHR\":0.86914855,\"bhBodyFatKgTrunk\":12.345392,\"bhBodyFatKgLeftLeg\":4.177336,\"bhBodyFatKgRightLeg\":4.1690135,\"bhBodyFatKgLeftArm\":1.9728063,\"bhBodyFatKgRightArm\":1.9600741,\"bhMuscleKgTrunk\":17.004944,\"bhMuscleKgLeftLeg\":6.1545706,\"bhMuscleKgRightLeg\":6.1221747,\"bhMuscleKgLeftArm\":1.8654112,\"bhMuscleKgRightArm\":1.8553009},{\"bhWaterRate\":44.941486,\"bhBodyFatRate\":38.698368,\"bhWHR\":0.86914855,\"bhBodyFatKgTrunk\":12.592106,\"bhBodyFatKgLeftLeg\":4.2271614,\"bhBodyFatKgRightLeg\":4.2190933,\"bhBodyFatKgLeftArm\":2.0123405,\"bhBodyFatKgRightArm\":1.9975853,\"bhMuscleKgTrunk\":17.135475,\"bhMuscleKgLeftLeg\":6.1102557,\"bhMuscleKgRightLeg\":6.0755143,\"bhMuscleKgLeftArm\":1.8856502,\"bhMuscleKgRightArm\":1.8744388},{\"bhWaterRate\":45.113586,\"bhBodyFatRate\":38.4695,\"bhWHR\":0.86914855,\"bhBodyFatKgTrunk\":12.51583,\"bhBodyFatKgLeftLeg\":4.2199183,\"bhBodyFatKgRightLeg\":4.210351,\"bhBodyFatKgLeftArm\":2.0382233,\"bhBodyFatKgRightArm\":2.031063,\"bhMuscleKgTrunk\":17.001072,\"bhMuscleKgLeftLeg\":6.1341114,\"bhMuscleKgRightLeg\":6.0989914,\"bhMuscleKgLeftArm\":1.8532448,\"bhMuscleKgRightArm\":1.8470783},{\"bhWaterRate\":45.113586,\"bhBodyFatRate\":38.4695,\"bhWHR\":0.86914855,\"bhBodyFatKgTrunk\":12.51583,\"bhBodyFatKgLeftLeg\":4.2199183,\"bhBodyFatKgRightLeg\":4.210351,\"bhBodyFatKgLeftArm\":2.0382233,\"bhBodyFatKgRightArm\":2.031063,\"bhMuscleKgTrunk\":17.001072,\"bhMuscleKgLeftLeg\":6.1341114,\"bhMuscleKgRightLeg\":6.0989914,\"bhMuscleKgLeftArm\":1.8532448,\"bhMuscleKgRightArm\":1.8470783},{\"bhWaterRate\":44.545475,\"bhBodyFatRate\":39.225,\"bhWHR\":0.86914855,\"bhBodyFatKgTrunk\":12.598008,\"bhBodyFatKgLeftLeg\":4.1023417,\"bhBodyFatKgRightLeg\":4.1023417,\"bhBodyFatKgLeftArm\":1.6651422,\"bhBodyFatKgRightArm\":1.6651422,\"bhMuscleKgTrunk\":16.578028,\"bhMuscleKgLeftLeg\":6.134039,\"bhMuscleKgRightLeg\":6.0980263,\"bhMuscleKgLeftArm\":1.8077278,\"bhMuscleKgRightArm\":1.8005314},{\"bhWaterRate\":44.545475,\"bhBodyFatRate\":39.225,\"bhWHR\":0.86914855,\"bhBodyFatKgTrunk\":12.598008,\"bhBodyFatKgLeftLeg\":4.1023417,\"bhBodyFatKgRightLeg\":4.1023417,\"bhBodyFatKgLeftArm\":1.6651422,\"bhBodyFatKgRightArm\":1.6651422,\"bhMuscleKgTrunk\":16.578028,\"bhMuscleKgLeftLeg\":6.134039,\"bhMuscleKgRightLeg\":6.0980263,\"bhMuscleKgLeftArm\":1.8077278,\"bhMuscleKgRightArm\":1.8005314},{\"bhWaterRate\":44.43431,\"bhBodyFatRate\":39.37283,\"bhWHR\":0.86914855,\"bhBodyFatKgTrunk\":12.788446,\"bhBodyFatKgLeftLeg\":4.3943014,\"bhBodyFatKgRightLeg\":4.3886213,\"bhBodyFatKgLeftArm\":2.0793571,\"bhBodyFatKgRightArm\":2.071701,\"bhMuscleKgTrunk\":16.5184,\"bhMuscleKgLeftLeg\":6.1166315,\"bhMuscleKgRightLeg\":6.0961266,\"bhMuscleKgLeftArm\":1.8165545,\"bhMuscleKgRightArm\":1.809772},{\"bhWaterRate\":44.43431,\"bhBodyFatRate\":39.37283,\"bhWHR\":0.86914855,\"bhBodyFatKgTrunk\":12.788446,\"bhBodyFatKgLeftLeg\":4.3943014,\"bhBodyFatKgRightLeg\":4.3886213,\"bhBodyFatKgLeftArm\":2.0793571,\"bhBodyFatKgRightArm\":2.071701,\"bhMuscleKgTrunk\":16.5184,\"bhMuscleKgLeftLeg\":6.1166315,\"bhMuscleKgRightLeg\":6.0961266,\"bhMuscleKgLeftArm\":1.8165545,\"bhMuscleKgRightArm\":1.809772}],\"infoMemory\":[{\"userId\":1,\"unit\":1,\"sex\":0,\"age\":30,\"height\":156,\"activityLevel\":2,\"algVersion\":\"bodyFatScaleAlg_2.1.19\",\"weight\":64.1,\"countryCode\":\"156\"},{\"userId\":1,\"unit\":1,\"sex\":0,\"age\":30,\"height\":156,\"activityLevel\":2,\"algVersion\":\"bodyFatScaleAlg_2.1.19\",\"weight\":65.6,\"countryCode\":\"156\"},{\"userId\":1,\"unit\":1,\"sex\":0,\"age\":30,\"height\":156,\"activityLevel\":2,\"algVersion\":\"bodyFatScaleAlg_2.1.19\",\"weight\":64.5,\"countryCode\":\"156\"},{\"userId\":1,\"unit\":1,\"sex\":0,\"age\":30,\"height\":156,\"activityLevel\":2,\"algVersion\":\"bodyFatScaleAlg_2.1.19\",\"weight\":65.5,\"countryCode\":\"156\"},{\"userId\":1,\"unit\":1,\"sex\":0,\"age\":30,\"height\":156,\"activityLevel\":2,\"algVersion\":\"bodyFatScaleAlg_2.1.19\",\"weight\":65.5,\"countryCode\":\"156\"},{\"userId\":1,\"unit\":1,\"sex\":0,\"age\":30,\"height\":156,\"activityLevel\":2,\"algVersion\":\"bodyFatScaleAlg_2.1.19\",\"weight\":65.5,\"countryCode\":\"156\"},{\"userId\":1,\"unit\":1,\"sex\":0,\"age\":30,\"height\":156,\"activityLevel\":2,\"algVersion\":\"bodyFatScaleAlg_2.1.19\",\"weight\":65.5,\"countryCode\":\"156\"},{\"userId\":1,\"unit\":1,\"sex\":0,\"age\":30,\"height\":156,\"activityLevel\":2,\"algVersion\":\"bodyFatScaleAlg_2.1.19\",\"weight\":65.5,\"countryCode\":\"156\"},{\"userId\":1,\"unit\":1,\"sex\":0,\"age\":30,\"height\":156,\"activityLevel\":2,\"algVersion\":\"bodyFatScaleAlg_2.1.19\",\"weight\":65.5,\"countryCode\":\"156\"},{\"userId\":1,\"unit\":1,\"sex\":0,\"age\":30,\"height\":156,\"activityLevel\":2,\"algVersion\":\"bodyFatScaleAlg_2.1.19\",\"weight\":65.5,\"countryCode\":\"156\"}],\"timeMemory\":[1731654549,1731654498,1731654443,1729844099,1729843820,1729843800,1729843759,1729843739,1729843706,1729843687]}";
    /**
     * Replaced by every init and released by disconnect and destroy. sendCommand queues into it,
     * and reply passes receipts to it.
     */
    public CommandManager commandManager = new CommandManager();


}
