/*
 * Runs one blocking BLE scan session on a lazily built singleton. startScan checks, in order, BLE
 * support, adapter, enabled state and permissions. It then sets up the profile proxies, clears and
 * prepares the BluetoothDeviceManager, and runs BleScanner with a 30-second limit. It feeds the
 * scanner's results into the manager, builds a BleInfo from them and hands it to the
 * ScanCallback2. The callback is invoked directly inside startScan on the calling thread. Every
 * path past the prerequisite check ends in cleanup, which stops the scan, releases the profiles
 * and clears initialized, so each scan sets the profiles up again.
 */
package cn.jiguang.commons.device;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.pm.PackageManager;

import app.util.StringUtils;
import cn.jiguang.commons.bean.BleInfo;
import cn.jiguang.commons.bluetooth.BleScanner;
import cn.jiguang.commons.bluetooth.BluetoothDeviceManager;
import cn.jiguang.commons.bluetooth.BluetoothProfileManager;
import cn.jiguang.commons.bluetooth.ScanCallback2;
import cn.jiguang.commons.log.Logger2;

/**
 * BLE设备扫描管理工具类
 */
public class BluetoothUtils {

    /**
     * Set true only after profileManager.init returns without throwing, and set back to false by
     * cleanup. It makes initProfiles a no-op within a single scan.
     */
    private volatile boolean initialized = false;
    /**
     * Resolved once in the constructor. If no context existed at that moment, this stays null for
     * the life of the singleton, and every later scan fails the adapter check.
     */
    private final BluetoothManager bluetoothManager;
    private final BluetoothProfileManager profileManager;
    private final BluetoothDeviceManager resultHandler;
    private final BleScanner bleScanner;

    /**
     * 私有构造函数，初始化核心组件
     */
    private BluetoothUtils() {
        // 获取系统蓝牙管理器
        Context context = AppContext.getContext();
        this.bluetoothManager = context != null ?
                (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE) : null;
        this.profileManager = new BluetoothProfileManager();
        // The device manager is built around the same profile manager, so it depends on
        // initProfiles having run before prepare and buildBleInfo.
        this.resultHandler = new BluetoothDeviceManager(profileManager);
        this.bleScanner = new BleScanner();
    }

    /**
     * 初始化蓝牙Profile代理
     *
     * @param adapter Bluetooth适配器
     */
    private void initProfiles(BluetoothAdapter adapter) {
        // Repeated calls within one session do nothing until cleanup clears the flag.
        if (initialized) {
            return;
        }

        try {
            Context context = AppContext.getContext();
            // When the adapter or the context is null, nothing is logged and initialized stays
            // false. The scan still goes on without profiles.
            if (adapter != null && context != null) {
                profileManager.init(context, adapter);
                initialized = true;
                Logger2.debug("BluetoothUtils", "profile manager initialized");
            }
        } catch (SecurityException e) {
            // Permission failures are logged apart from other errors. In both cases the flag stays
            // false and the caller is not told.
            Logger2.error("BluetoothUtils", "init profile failed:perm:" + e.getMessage());
        } catch (Exception e) {
            Logger2.error("BluetoothUtils", "init profile failed:" + e.getMessage());
        }
    }

    /**
     * 检查设备是否支持BLE功能
     *
     * @return 支持返回true，否则false
     */
    private boolean hasBleFeature() {
        Context context = AppContext.getContext();
        if (context == null) {
            return false;
        }
        // Returns false when there is no context, so a missing context is reported as "device does
        // not support BLE".
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE);
    }

    /**
     * 检查扫描前置条件
     *
     * @return 满足返回true，否则false
     */
    private boolean checkPrerequisites() {
        // The checks short-circuit in the order shown and only the first failure is logged.
        // Callers see only false, and startScan reports a generic message.
        String errorMsg = null;

        if (!hasBleFeature()) {
            errorMsg = "device does not support BLE";
        } else {
            BluetoothAdapter adapter = getAdapter();
            if (adapter == null) {
                errorMsg = "bluetooth adapter is null";
            } else if (!adapter.isEnabled()) {
                errorMsg = "bluetooth is not enabled";
            } else if (!PermissionChecker.hasBluetoothPermissions()) {
                errorMsg = "bluetooth permissions not granted";
            }
        }

        if (errorMsg != null) {
            Logger2.error("BluetoothUtils", errorMsg);
            return false;
        }
        return true;
    }

    /**
     * 清理蓝牙BLE资源
     */
    private void cleanup() {
        // With a null adapter, nothing is stopped or released and initialized keeps its value.
        // Exceptions are logged and swallowed, so the finally block in startScan cannot throw.
        try {
            BluetoothAdapter adapter = getAdapter();
            if (adapter != null) {
                bleScanner.stopScan(adapter);
                profileManager.release(adapter);
                initialized = false;
            }
            Logger2.debug("BluetoothUtils", "all resources cleaned up");
        } catch (Exception e) {
            StringUtils.logFatal(e, StringUtils.newBuilder("cleanup failed: "), "BluetoothUtils");
        }
    }

    /**
     * 获取蓝牙适配器实例
     *
     * @return BluetoothAdapter实例
     */
    private BluetoothAdapter getAdapter() {
        return bluetoothManager != null ? bluetoothManager.getAdapter() : null;
    }

    /**
     * 获取蓝牙工具类的单例实例
     *
     * @return BluetoothUtils单例
     */
    public static BluetoothUtils getInstance() {
        // The holder class is initialised on the first call, so the instance and its AppContext
        // lookup are created then. The JVM's class initialisation makes that creation happen once.
        return InstanceHolder.INSTANCE;
    }

    /**
     * 开始完整扫描流程
     * <p>
     * 扫描流程包括：
     * <ol>
     *   <li>检查前置条件</li>
     *   <li>初始化Profile代理</li>
     *   <li>扫描BLE设备（超时30秒）</li>
     *   <li>合并设备列表</li>
     *   <li>通过回调返回结果</li>
     * </ol>
     *
     * @param callback 扫描完成回调
     */
    public void startScan(ScanCallback2 callback) {
        // Synchronous: it returns only after the scanner's wait has ended and the callback, if
        // any, has been called.
        Logger2.debug("BluetoothUtils", "============= START BLUETOOTH SCAN =============");

        // 检查前置条件
        if (!checkPrerequisites()) {
            Logger2.debug("BluetoothUtils", "prerequisites check failed");
            if (callback != null) {
                callback.onError("prerequisites check failed");
            }
            return;
        }

        try {
            BluetoothAdapter adapter = getAdapter();
            // getAdapter is asked again here because the adapter obtained inside
            // checkPrerequisites was not kept.
            if (adapter == null) {
                Logger2.error("BluetoothUtils", "bluetooth adapter is null");
                if (callback != null) {
                    callback.onError("bluetooth adapter is null");
                }
                return;
            }

            // 初始化Profile代理
            initProfiles(adapter);

            // 清除之前的扫描结果
            resultHandler.clear();
            // Clearing comes before prepare so that devices from a previous session cannot reach
            // buildBleInfo.
            resultHandler.prepare(adapter);

            // The same value bounds both the scanner's own run and the wait below.
            long timeoutMs = 30_000;  // 30秒超时

            // 启动BLE扫描
            if (bleScanner.startScan(adapter, timeoutMs)) {

                // 等待扫描完成
                if (!bleScanner.awaitCompletion(timeoutMs)) {
                    // A timeout is only logged: whatever results the scanner holds are still
                    // merged and delivered through onResult.
                    Logger2.error("BluetoothUtils", "scan timeout");
                }

                // 获取扫描结果并添加到管理器
                for (Object device : bleScanner.getResults()) {
                    resultHandler.addDevice(device);
                }

                // 生成扫描结果
                BleInfo bleInfo = resultHandler.buildBleInfo(adapter);

                // 记录扫描结果
                Logger2.debug("BluetoothUtils", resultHandler.getSummary());

                // 返回结果
                if (callback != null) {
                    // If onResult throws, the catch below also calls onError with that exception's
                    // message.
                    callback.onResult(bleInfo);
                }
            } else {
                Logger2.error("BluetoothUtils", "start scan failed");
                if (callback != null) {
                    callback.onError("start scan failed");
                }
            }

        } catch (Exception e) {
            Logger2.error("BluetoothUtils", "scan task failed: " + e.getMessage());
            if (callback != null) {
                // getMessage may be null, in which case onError receives null.
                callback.onError(e.getMessage());
            }
        } finally {
            // 清理资源
            cleanup();
        }
    }

    /**
     * 单例持有者
     */
    public abstract static class InstanceHolder {
        /**
         * Built by the private constructor when InstanceHolder is first initialised.
         */
        private static final BluetoothUtils INSTANCE = new BluetoothUtils();
    }
}
