/*
 * Runs BLE discovery in low-latency mode. Scan results are copied out of the scanner callback and
 * handed to a two-thread pool, which runs handleDeviceFound to update scanList and then posts the
 * JS callback to the main looper. init builds the work thread, main handler, pool and callback
 * where missing, then looks up the LE scanner. If the lookup fails it retries on the main handler
 * and, after three failed lookups, clears isInit. ensureScannerReady gates start and stop, and
 * startBluetoothDevicesDiscovery re-runs init once when the check fails. broadcastConnection sets
 * a target MAC whose hits are reported as connected-device data instead of plain discoveries.
 */
package com.ss.bluetooth.blecore.scans;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import androidx.annotation.NonNull;

import app.util.StringUtils;

import com.ss.bluetooth.blecore.DCBluetoothDevice;
import com.ss.bluetooth.sscore.EventCenter;
import com.ss.bluetooth.ssenum.CBType;
import com.ss.bluetooth.ssenum.DeviceStatus;
import com.xshq.sdk.model.DeviceInfo;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 默认蓝牙扫描实现
 * <p>
 * 使用低延迟扫描模式，扫描回调交由固定大小线程池处理，结果在主线程中回调通知。
 * 提供扫描器状态检查和重新初始化能力。
 *
 * @see BluetoothBaseAdapter
 */
public class BluetoothScanDefault extends BluetoothBaseAdapter {

    /**
     * 主 Handler 用于回调通知（主线程）
     */
    private Handler mainHandler;
    /**
     * Set by initBluetoothScannerWithRetry and cleared there when the adapter is off, which makes
     * ensureScannerReady fail until a later lookup succeeds.
     */
    private BluetoothLeScanner bluetoothLeScanner;

    /**
     * Recreated by initScannerSync only when missing or dead, together with workHandler.
     */
    private HandlerThread scanThread;
    /**
     * 工作 Handler 用于扫描逻辑（后台线程）
     */
    private Handler workHandler;
    private static final String TAG = "BluetoothScanNoLimit";

    /**
     * 蓝牙扫描回调
     */
    private ScanCallback scanCallback;

    /**
     * Null unless a broadcast connection is active; compared with each hit's MAC in
     * handleDeviceFound.
     */
    private String broadcastConnectMac;//广播链接mac地址

    /**
     * 扫描到的设备列表（使用ConcurrentHashMap确保线程安全）
     */
    private final Map<String, DCBluetoothDevice> scanList = new ConcurrentHashMap<>();

    /**
     * Wraps one device's toString in a devices array; for example, X becomes {devices:[X]}.
     */
    private final String __JS__FUNCTION;

    public BluetoothScanDefault() {
        __JS__FUNCTION = "{devices:[%s]}";
    }

    @Override
    public Map<String, DCBluetoothDevice> getScanList() {
        return this.scanList;
    }


    /**
     * Two worker threads run handleDeviceFound, so two hits can update scanList and read the
     * connection fields at the same time.
     */
    private ExecutorService callbackExecutor;

    /**
     * 检查扫描器健康状态
     *
     * @return 扫描器是否健康可用
     */
    private boolean ensureScannerReady() {
        // 检查工作线程和主线程Handler是否已初始化
        boolean threadReady = scanThread != null && scanThread.isAlive()
                && workHandler != null && mainHandler != null;

        // 检查线程池状态
        boolean executorReady = callbackExecutor != null && !callbackExecutor.isShutdown();

        // 检查蓝牙扫描器实例是否存在
        boolean scannerReady = bluetoothLeScanner != null && scanCallback != null;

        // Logs all three results, then requires all of them, so a missing scanner alone makes
        // start and stop bail out.
        EventCenter.log(StringUtils.newBuilder( "\u626b\u63cf\u5668\u72b6\u6001\u68c0\u67e5 - \u7ebf\u7a0b\u5c31\u7eea\uff1a").append(threadReady).append(", ")
                .append("\u6267\u884c\u5668\u5c31\u7eea\uff1a").append(executorReady).append(", ")
                .append("\u626b\u63cf\u5668\u5c31\u7eea\uff1a").append(scannerReady).toString());

        return threadReady && executorReady && scannerReady;
    }

    /**
     * 处理发现的设备
     *
     * @param device     蓝牙设备
     * @param rssi       信号强度
     * @param scanRecord 扫描记录
     */
    public final void handleDeviceFound(BluetoothDevice device, int rssi, byte[] scanRecord) {
        // Hits without a device or a name are dropped before touching scanList, so the list holds
        // named devices only.
        if (device == null || device.getName() == null) {
            return;
        }

        String mac = device.getAddress();
        DCBluetoothDevice dcDevice = new DCBluetoothDevice(device, scanRecord);
        dcDevice.setName(device.getName());
        dcDevice.setRSSI(rssi);
        dcDevice.setMac(mac);

        // 限制设备列表大小，避免内存泄漏
        if (scanList.size() <= 50 || scanList.containsKey(mac)) {
            // Known MACs are always refreshed with the newest RSSI and record, and a new MAC is
            // added while the map holds 50 or fewer, so it can reach 51. Example: at 51 entries an
            // unseen MAC is skipped, but a known one is still updated.
            scanList.put(mac, dcDevice);
        }

        // 处理已连接设备的特殊逻辑
        final DeviceInfo connecting = connectingDevice;
        // connectingDevice is read once into a local, so the check and the posted lambda see the
        // same value even if broadcastDisconnection clears the field meanwhile. equals is false
        // while broadcastConnectMac is null.
        if (mac.equals(broadcastConnectMac) && connecting != null) {
            connectedDevice = connecting;
            // 在主线程中发送回调
            mainHandler.post(() -> {
                // Runs on the main thread; each matching hit re-sends the connected status,
                // followed by the data payload.
                execJsCallback(CBType.deviceStatus.name(), DeviceStatus.connected.name() + "-" + connecting.getXsId());
                execJsCallback(CBType.deviceData.name(), String.format(__JS__FUNCTION, dcDevice.toString()));
            });
        } else {
            // 在主线程中发送通用设备发现回调
            mainHandler.post(() -> execJsCallback(CBType.deviceFound.name(), String.format(__JS__FUNCTION, dcDevice.toString())));
        }
    }

    /**
     * 初始化蓝牙扫描组件
     * 初始化扫描线程、回调和蓝牙扫描器
     */
    private void init() {
        // All of init runs on the calling thread, including the first scanner lookup; only retries
        // are deferred.
        EventCenter.log("\u5f00\u59cb\u521d\u59cb\u5316\u84dd\u7259\u626b\u63cf\u5668...");
        
        // 同步初始化扫描器组件
        initScannerSync();
    }

    /**
     * 初始化蓝牙扫描器，失败时延迟重试
     */
    private void initBluetoothScannerAsync() {
        // Starts a fresh retry sequence at count zero, separate from any sequence still pending on
        // mainHandler.
        initBluetoothScannerWithRetry(0);
    }

    /**
     * 带重试机制的蓝牙扫描器初始化
     * @param retryCount 当前重试次数
     */
    private void initBluetoothScannerWithRetry(int retryCount) {
        final int MAX_RETRY_COUNT = 3;
        final int RETRY_INTERVAL_MS = 1000;
        
        // Trace: attempt 0 fails and schedules attempt 1 after 1000 ms, 1 schedules 2, and 2
        // schedules 3. Call 3 lands here about three seconds in, logging and clearing isInit
        // without another lookup, so the scanner is looked up three times.
        if (retryCount >= MAX_RETRY_COUNT) {
            EventCenter.log("\u84dd\u7259\u626b\u63cf\u5668\u521d\u59cb\u5316\u91cd\u8bd5\u6b21\u6570\u5df2\u8fbe\u4e0a\u9650\uff0c\u521d\u59cb\u5316\u5931\u8d25");
            isInit = false;
            return;
        }
        
        // 获取蓝牙适配器
        BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (mBluetoothAdapter != null && mBluetoothAdapter.isEnabled()) {
            // 获取蓝牙扫描器
            bluetoothLeScanner = mBluetoothAdapter.getBluetoothLeScanner();
            if (bluetoothLeScanner != null) {
                EventCenter.log(("\u84dd\u7259\u626b\u63cf\u5668\u521d\u59cb\u5316\u6210\u529f"));
                // 重新检查扫描器健康状态
                isInit = ensureScannerReady();
                EventCenter.log(StringUtils.newBuilder("\u626b\u63cf\u5668\u521d\u59cb\u5316\u5b8c\u6210\uff0c\u5c31\u7eea\u72b6\u6001\uff1a").append(isInit).toString());
                return;
            } else {
                EventCenter.log("\u84dd\u7259\u626b\u63cf\u5668\u521d\u59cb\u5316\u5931\u8d25\uff1abluetoothLeScanner\u4e3anull");
                // 继续重试
            }
        } else {
            EventCenter.log("\u84dd\u7259\u9002\u914d\u5668\u4e0d\u53ef\u7528\u6216\u672a\u5f00\u542f");
            // Cleared so that a scanner obtained before the adapter went off fails the readiness
            // checks.
            bluetoothLeScanner = null;
            // 继续重试
        }
        
        // 如果初始化失败，延迟后重试
        EventCenter.log(StringUtils.newBuilder("\u84dd\u7259\u626b\u63cf\u5668\u521d\u59cb\u5316\u5931\u8d25\uff0c").append(RETRY_INTERVAL_MS / 1000).append("\u79d2\u540e\u91cd\u8bd5 (\u7b2c")
                .append(retryCount + 1).append("\u6b21)").toString());
        
        // 延迟后重试初始化
        mainHandler.postDelayed(() -> {
            // Runs on the main looper, so every retry does its adapter lookup on the main thread,
            // wherever the first call came from.
            initBluetoothScannerWithRetry(retryCount + 1);
        }, RETRY_INTERVAL_MS);
    }

    /**
     * 同步初始化扫描器（在调用线程中执行）
     * 初始化工作线程、主线程Handler、回调线程池和扫描回调
     */
    private void initScannerSync() {
        //初始化工作线程
        if (scanThread == null || !scanThread.isAlive()) {
            EventCenter.log("\u521d\u59cb\u5316\u626b\u63cf\u5de5\u4f5c\u7ebf\u7a0b");
            // Only rebuilt when missing or dead, so repeated init calls reuse a live thread.
            scanThread = new HandlerThread("scan-thread");
            scanThread.start();
            workHandler = new Handler(scanThread.getLooper());
        }

        //初始化主线程Handler
        if (mainHandler == null) {
            EventCenter.log("\u521d\u59cb\u5316\u4e3b\u7ebf\u7a0bHandler");
            // Created before initBluetoothScannerAsync below, which needs it to post retries.
            mainHandler = new Handler(Looper.getMainLooper());
        }

        //初始化线程池
        if (callbackExecutor == null || callbackExecutor.isShutdown()) {
            EventCenter.log("\u521d\u59cb\u5316\u56de\u8c03\u7ebf\u7a0b\u6c60");
            // A shut-down pool is replaced, since execute on it would be rejected.
            callbackExecutor = Executors.newFixedThreadPool(2); // 使用固定大小线程池
        }

        //创建扫描回调
        if (scanCallback == null) {
            scanCallback = new BTScanCallback();
            EventCenter.log("\u626b\u63cf\u56de\u8c03\u521d\u59cb\u5316\u5b8c\u6210");
        }

        // Must come last, because the readiness check inside it looks at every component set up
        // above.
        initBluetoothScannerAsync();
    }








    /**
     * Only onScanResult is overridden; batch results and scan failures fall to ScanCallback's
     * empty defaults.
     */
    public class BTScanCallback extends ScanCallback {
        /**
         * 当扫描到新设备时的回调方法
         *
         * @param callbackType 回调类型
         * @param result       扫描结果，包含设备信息
         */
        @Override
        public void onScanResult(int callbackType, @NonNull android.bluetooth.le.ScanResult result) {
            //使用线程池处理回调，避免扫描回调线程阻塞
            BluetoothDevice device = result.getDevice();
            int rssi = result.getRssi();
            // A missing record is passed on as null, so DCBluetoothDevice can receive null from
            // this path.
            byte[] scanRecord = result.getScanRecord() != null ? result.getScanRecord().getBytes() : null;

            //提交异步任务处理回调
            callbackExecutor.execute(() -> handleDeviceFound(device, rssi, scanRecord));
        }
    }

    /**
     * Unlike ensureScannerReady, this asks the adapter directly whether it is on, catching an
     * adapter switched off after the scanner was obtained.
     */
    public boolean isBluetoothHealthy() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        return adapter != null && adapter.isEnabled() && bluetoothLeScanner != null;
    }

    public void performHealthCheck() {
        // A component failure triggers a full init. When the components pass but the adapter check
        // fails, only the scanner lookup is restarted, leaving the thread and pool as they are.
        if (!ensureScannerReady()) {
            EventCenter.log("\u626b\u63cf\u5668\u5065\u5eb7\u68c0\u67e5\u5931\u8d25\uff0c\u5c1d\u8bd5\u6062\u590d");
            init(); // 重新初始化
        } else if (!isBluetoothHealthy()) {
            EventCenter.log("\u84dd\u7259\u9002\u914d\u5668\u5065\u5eb7\u68c0\u67e5\u5931\u8d25\uff0c\u5c1d\u8bd5\u91cd\u65b0\u521d\u59cb\u5316\u626b\u63cf\u5668");
            initBluetoothScannerAsync();
        } else {
            EventCenter.log("\u626b\u63cf\u5668\u5065\u5eb7\u68c0\u67e5\u901a\u8fc7");
        }
    }



    /**
     * 开启广播连接及扫描设置
     *
     * @param context 上下文环境
     */
    @Override
    public void broadcastConnection(Context context, DeviceInfo connectingDevice, boolean closeScan) {
        super.broadcastConnection(context, connectingDevice, closeScan);
        // Ignored unless init succeeded. The target MAC comes from getImpMac, and scanning
        // restarts only when closeScan is false.
        if (isInit) {
            this.connectingDevice = connectingDevice;
            broadcastConnectMac = connectingDevice.getImpMac();
            EventCenter.log(StringUtils.newBuilder("broadcastConnectMac: ").append(broadcastConnectMac).toString());
            if (!closeScan) {
                startBluetoothDevicesDiscovery(context);
            }
        }
    }

    /**
     * 关闭广播连接及扫描设置
     */
    @Override
    public void broadcastDisconnection() {
        broadcastConnectMac = null;
        connectedDevice = null;
        // With connectingDevice also cleared, a hit still queued on the pool sees null and is
        // reported as a plain discovery.
        connectingDevice = null; // 也清除connectingDevice
    }

    /**
     * 打开蓝牙适配器
     * 初始化蓝牙扫描组件
     */
    @Override
    public void openBluetoothAdapter() {
        super.openBluetoothAdapter();
        init();
    }

    /**
     * 启动蓝牙扫描功能
     * 使用低延迟扫描模式开始发现周围设备
     *
     * @param context 应用上下文
     */
    @Override
    public void startBluetoothDevicesDiscovery(Context context) {
        // 每次调用前都检查组件有效性，如果失效就重新初始化
        if (!ensureScannerReady()) {
            EventCenter.log("\u626b\u63cf\u5668\u672a\u5c31\u7eea\uff0c\u5c1d\u8bd5\u91cd\u65b0\u521d\u59cb\u5316");
            // init runs its first lookup synchronously, so the second check below sees that
            // result. If the scanner only appears on a delayed retry, this call still gives up and
            // must be repeated.
            init();
            // 再次检查，如果还是失败就退出
            if (!ensureScannerReady()) {
                EventCenter.log("\u626b\u63cf\u5668\u521d\u59cb\u5316\u5931\u8d25\uff0c\u65e0\u6cd5\u5f00\u59cb\u626b\u63cf");
                return;
            }
        }

        // Checked again because readiness does not include whether the adapter is on.
        BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (mBluetoothAdapter == null || !mBluetoothAdapter.isEnabled()) {
            EventCenter.log("\u84dd\u7259\u9002\u914d\u5668\u4e0d\u53ef\u7528\uff0c\u65e0\u6cd5\u5f00\u59cb\u626b\u63cf");
            return;
        }

        // 构建扫描设置 - 使用最低延迟模式
        ScanSettings scanSettingsBuild = new ScanSettings.Builder()
                .setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY)  // 低延迟模式，更实时
                .build();

        // Any exception from startScan, such as the adapter turning off between the checks, is
        // logged and clears isInit. broadcastConnection then does nothing until a later init
        // succeeds.
        try {
            //开始扫描，回调为BTScanCallback对象
            bluetoothLeScanner.startScan(null, scanSettingsBuild, scanCallback);
            isSearchBTDevice = true;

            // 广播扫描状态
            Intent intent = new Intent();
            // The stop path sends an identical intent; only isSearchBTDevice, set just above,
            // differs.
            intent.setAction(STATUS_ACTION);
            intent.putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_ON);
            context.sendBroadcast(intent);

            EventCenter.log("\u5f00\u59cb\u626b\u63cf");
        } catch (Exception e) {
            EventCenter.log(StringUtils.newBuilder("\u542f\u52a8\u626b\u63cf\u5931\u8d25\uff1a").append(e.getMessage()).toString());
            // 启动扫描失败时标记为未初始化
            isInit = false;
        }
    }

    /**
     * 停止所有蓝牙扫描任务
     * 清除所有待执行的扫描任务并停止当前扫描
     *
     * @param context 应用上下文
     */
    @Override
    public void stopAllScanTasks(Context context) {
        EventCenter.log("stopAllScanTasks ");
        // Drops every pending message and runnable on the work thread, then stops the scan even
        // when no handler exists yet.
        if (workHandler != null) {
            // 清除所有待执行的任务
            workHandler.removeCallbacksAndMessages(null);
        }
        //停止扫描
        stopBluetoothDevicesDiscovery(context);
    }


    /**
     * 停止蓝牙扫描
     */
    @Override
    public void stopBluetoothDevicesDiscovery(Context context) {
        // When not ready, only the flag is reset; neither stopScan nor the status intent follows.
        if (!ensureScannerReady()) {
            EventCenter.log("\u626b\u63cf\u5668\u672a\u5c31\u7eea\uff0c\u65e0\u9700\u505c\u6b62\u626b\u63cf");
            isSearchBTDevice = false; // 确保状态一致
            return;
        }

        if (bluetoothLeScanner == null) {
            EventCenter.log("\u626b\u63cf\u5668\u672a\u5c31\u7eea\uff0c\u65e0\u9700\u505c\u6b62\u626b\u63cf");
            isSearchBTDevice = false; // 确保状态一致
            return;
        }

        try {
            // Must receive the same callback instance that startScan got, which holds because
            // scanCallback is never reassigned once created.
            bluetoothLeScanner.stopScan(scanCallback);
            isSearchBTDevice = false;

            //广播返回状态
            Intent intent = new Intent();
            // Same action and extra as the start broadcast; only isSearchBTDevice, cleared just
            // above, differs.
            intent.setAction(STATUS_ACTION);
            intent.putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_ON);
            context.sendBroadcast(intent);

            EventCenter.log("\u626b\u63cf\u5df2\u7ecf\u505c\u6b62");

        } catch (Exception e) {
            // If stopScan throws, the lines after it in the try block are skipped, so
            // isSearchBTDevice keeps its previous value and no intent is sent.
            EventCenter.log(StringUtils.newBuilder("\u505c\u6b62\u626b\u63cf\u5931\u8d25\uff1a").append(e.getMessage()).toString());
        }
    }

    @Override
    public String toString() {
        return "Scan\u2014\u2014No-limit(optimized-real-time)";
    }

}
