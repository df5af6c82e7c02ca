/*
 * Runs an unfiltered Bluetooth Low Energy scan and reports what it sees through execJsCallback.
 * openBluetoothAdapter shuts down any earlier worker thread and pool, then init builds a new
 * "scan" HandlerThread, a two-thread executor, a scan callback and a handler on that thread.
 * BTScanCallback wraps each sighting in a BleData message, and the handler passes it to a
 * BleDataProcessor on the pool. processDeviceData records devices in scanList and posts a found or
 * connected callback back onto the handler. A non-null broadcastConnectMac switches it from
 * reporting every named device to watching for one target MAC.
 */
package com.ss.bluetooth.blecore.scans;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import androidx.annotation.NonNull;

import app.bluetooth.scan.task.BleDataProcessor;
import app.util.StringUtils;

import com.ss.bluetooth.blecore.DCBluetoothDevice;
import com.ss.bluetooth.sscore.EventCenter;
import com.ss.bluetooth.ssenum.CBType;
import com.ss.bluetooth.ssenum.DeviceStatus;
import com.ss.bluetooth.utils.StringUtil;
import com.xshq.sdk.model.DeviceInfo;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

public class BluetoothScanNoLimit extends BluetoothBaseAdapter {
    /**
     * Keeps processDeviceData from running twice at once; a sighting that arrives while another is
     * being handled is dropped, not queued.
     */
    private AtomicBoolean isProcessing = new AtomicBoolean(false);
    private Runnable startScanRun;
    private BluetoothAdapter.LeScanCallback scanCallback;
    private ExecutorService callbackExecutor;

    private Handler mHandler;
    private HandlerThread scanThread;

    /**
     * Keyed by MAC and concurrent because both pool threads may write it, while getScanList hands
     * out this live map.
     */
    private Map<String, DCBluetoothDevice> scanList = new ConcurrentHashMap<>();
    /**
     * Wraps one device string, so a device string X becomes {devices:[X]}.
     */
    private String __JS__FUNCTION = "{devices:[%s]}";

    private static final String TAG = "BluetoothScanNoLimit";

    private String broadcastConnectMac;//广播连接的MAC

    @Override
    public String toString() {
        return "Scan——No-limit";
    }

    public class BleData {
        public BleData(BluetoothDevice device, int rssi, byte[] scanRecord) {
            this.device = device;
            this.rssi = rssi;
            this.scanRecord = scanRecord;
        }

        public BluetoothDevice device;
        public int rssi;
        public byte[] scanRecord;
    }

    /**
     * Must run before any scan, since starting, stopping and onLeScan all use the handler it
     * creates. Each call builds a new thread, pool, callback and handler, so callers shut down the
     * old ones first.
     */
    private void init() {
        scanThread = new HandlerThread("scan");
        scanThread.start();
        callbackExecutor = Executors.newFixedThreadPool(2);
        scanCallback = new BTScanCallback();
        mHandler = new Handler(scanThread.getLooper()) {
            @Override
            public void handleMessage(@NonNull Message msg) {
                BleData bleData = (BleData) msg.obj;
                // Moves the work off the scan thread so it stays free for start runs and result
                // callbacks.
                callbackExecutor.execute(new BleDataProcessor(BluetoothScanNoLimit.this, bleData));
            }
        };
    }

    @Override
    public Map<String, DCBluetoothDevice> getScanList() {
        return scanList;
    }

    @Override
    public void broadcastConnection(Context context, DeviceInfo device, boolean connect) {
        super.broadcastConnection(context, device, connect);
        if (!isInit) return;
        connectingDevice = device;
        // Prints the MAC held before this call, because the new one is assigned on the next line.
        EventCenter.log(StringUtils.newBuilder("broadcastConnectMac").append(broadcastConnectMac).toString());
        broadcastConnectMac = device.getImpMac();
        // With connect true only the target is recorded; otherwise a scan starts so
        // processDeviceData can match the target.
        if (connect) return;
        startBluetoothDevicesDiscovery(context);
    }

    @Override
    public void openBluetoothAdapter() {
        super.openBluetoothAdapter();
        if (callbackExecutor != null) callbackExecutor.shutdown();
        if (scanThread != null) scanThread.quitSafely();
        init();
    }

    @Override
    public void startBluetoothDevicesDiscovery(Context context) {
        if (!isInit) {
            EventCenter.log("not init");
            return;
        }
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null || !adapter.isEnabled()) {
            EventCenter.log("blue error");
            return;
        }
        // Drops a start still queued from an earlier call, so only the latest one runs.
        if (startScanRun != null) mHandler.removeCallbacks(startScanRun);
        startScanRun = () -> {
            adapter.startLeScan(scanCallback);
            isSearchBTDevice = true;
            Intent intent = new Intent();
            intent.setAction(STATUS_ACTION);
            intent.putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_ON);
            context.sendBroadcast(intent);
            EventCenter.log("开始扫描");
        };
        mHandler.post(startScanRun);
    }

    /**
     * 结束所有扫描任务
     */
    @Override
    public void stopAllScanTasks(Context context) {
        EventCenter.log("stopAllScanTasks ");
        if (mHandler != null) {
            if (startScanRun != null) mHandler.removeCallbacks(startScanRun);
            // Passing null also discards BleData messages not yet handed to the pool and any
            // queued result callbacks.
            mHandler.removeCallbacksAndMessages(null);
        }
        stopBluetoothDevicesDiscovery(context);
    }

    @Override
    public void stopBluetoothDevicesDiscovery(Context context) {
        if (isInit) {
            BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
            if (mHandler != null && startScanRun != null) mHandler.removeCallbacks(startScanRun);
            if (scanCallback == null || adapter == null || !adapter.isEnabled())
                return;
            // Must receive the same callback instance that started the scan, which is why init,
            // which replaces scanCallback, runs only after this.
            adapter.stopLeScan(scanCallback);
            isSearchBTDevice = false;
            Intent intent = new Intent();
            intent.setAction(STATUS_ACTION);
            intent.putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_ON);
            context.sendBroadcast(intent);
            EventCenter.log("扫描已经停止");
            // shutdown lets tasks already submitted finish, and quitSafely delivers messages
            // already due. init then builds a fresh thread, pool and handler for the next scan.
            if (callbackExecutor != null) callbackExecutor.shutdown();
            scanThread.quitSafely();
            init();
        } else {
            EventCenter.log(StringUtil.format(_JS_FUNCTION, 10000, "not init"));
        }
    }


    @Override
    public void broadcastDisconnection() {
        // With the MAC cleared, processDeviceData goes back to reporting every named device as
        // found.
        broadcastConnectMac = null;
        connectedDevice = null;
    }

    /**
     * Drops devices with no name; the finally clears isProcessing on every exit, early returns
     * included.
     */
    public final void processDeviceData(BleData bleData) {
        if (isProcessing.get()) {
            return; // 跳过本次数据处理
        }
        isProcessing.set(true);
        try {
            BluetoothDevice device = bleData.device;
            byte[] scanRecord = bleData.scanRecord;
            int rssi = bleData.rssi;
            String mac = device.getAddress();
            String name = bleData.device.getName();
            if (name == null) {
                return;
            }
            DCBluetoothDevice dcDevice = new DCBluetoothDevice(device, scanRecord);
            dcDevice.setName(device.getName() == null ? "" : device.getName());
            dcDevice.setRSSI(rssi);
            dcDevice.setMac(mac);
            //扫描集合没有该mac且集合不大于50时加入
            if (!scanList.containsKey(mac) && scanList.size() <= 50) {
                scanList.put(mac, dcDevice);
            }
            String currentDeviceMac = device.getAddress();
            //不存在该名字的话什么都不做
            if (device.getName() == null) {
                return;
            }

            //如何有广播连接mac的话
            if (broadcastConnectMac != null) {
                // On a match, connectingDevice becomes connectedDevice and two callbacks are
                // posted in order: "connected-" plus the xsId, then the device data. Other MACs
                // are ignored while a target is set.
                if (currentDeviceMac.equals(broadcastConnectMac)) {
                    //手动赋值一次
                    connectedDevice = connectingDevice;
                    String connectedStatus = DeviceStatus.connected.name() + "-" + connectedDevice.getXsId();
                    mHandler.post(() -> {
                        execJsCallback(CBType.deviceStatus.name(), connectedStatus);
                        execJsCallback(CBType.deviceData.name(), String.format(__JS__FUNCTION, dcDevice.toString()));
                    });
                }
            } else {
                // With no target set, every named device is reported as found, repeats of MACs
                // already in scanList included.
                mHandler.post(() -> execJsCallback(CBType.deviceFound.name(), String.format(__JS__FUNCTION, dcDevice.toString())));
            }
            EventCenter.log("扫描：" + device.getAddress() + TAG);
        } finally {
            isProcessing.set(false);
        }
    }

    /**
     * 设备扫描回调
     */
    public class BTScanCallback implements BluetoothAdapter.LeScanCallback {

        @Override
        public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
            // Message.obtain targets mHandler with what 0 and the sighting as obj, which
            // handleMessage unpacks.
            Message message = Message.obtain(mHandler, 0, new BleData(device, rssi, scanRecord));
            mHandler.sendMessage(message);
        }
    }
}
