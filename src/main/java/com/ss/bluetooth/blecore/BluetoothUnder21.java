/*
 * Runs Bluetooth LE discovery through BluetoothLeScanner in repeating 30-second windows separated
 * by 2-second pauses, all driven from one HandlerThread. openBluetoothAdapter calls init, which
 * must run before any scan call because it creates scanThread and mHandler; each effective stop
 * tears that thread down and init builds a fresh one. Scan callbacks wrap each result in BleData
 * and send it to mHandler, whose handleMessage records the device in scanList and reports it
 * through execJsCallback. Connecting opens no GATT link: broadcastConnection stores a MAC, and the
 * device counts as connected once a scan result from that address arrives.
 */
package com.ss.bluetooth.blecore;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;

import com.ss.bluetooth.sscore.EventCenter;
import com.ss.bluetooth.ssenum.CBType;
import com.ss.bluetooth.ssenum.DeviceStatus;
import com.ss.bluetooth.utils.StringUtil;
import com.xshq.sdk.model.DeviceInfo;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executor;

public class BluetoothUnder21 extends BluetoothBaseAdapter {

    private static final String TAG = "BluetoothUnder21";


    /**
     * Fetched again from the default adapter on every start; stop only calls stopScan when it is
     * non-null.
     */
    public BluetoothLeScanner leScanner;

    /**
     * Looper thread that runs the start and stop runnables and all result handling; init replaces
     * it after each stop.
     */
    private HandlerThread scanThread;
    /**
     * The same instance is passed to startScan and stopScan, and stopScan needs the instance that
     * started the scan, so init swapping it only after stopScan keeps that pairing.
     */
    private BTScanCallback m21ScanCallback = new BTScanCallback();

    @Override
    public void broadcastConnection(Context context, DeviceInfo device, boolean fromList) {
        super.broadcastConnection(context, device, fromList);
        if (isInit) {
            connectingDevice = device;
            EventCenter.log("broadcastConnectMac" + broadcastConnectMac);
            broadcastConnectMac = device.getImpMac();
            // With fromList set, only the target MAC is stored and no scan starts; otherwise
            // discovery restarts, cancelling any pending runnables, so results can be matched
            // against the new MAC.
            if (fromList) {
                return;
            }
            startBluetoothDevicesDiscovery(context);
        }
    }


    @Override
    public void broadcastDisconnection() {
        // Clearing the MAC makes later results from that address report as deviceFound again;
        // scanning itself keeps running.
        broadcastConnectMac = null;
        connectedDevice = null;
    }

    @Override
    public void openBluetoothAdapter() {
        super.openBluetoothAdapter();
        // The discovery methods dereference mHandler, so this call must come before them.
        init();
    }

    private void init() {


        scanThread = new HandlerThread("scan");
        scanThread.start();
        m21ScanCallback = new BTScanCallback();

        mHandler = new Handler(scanThread.getLooper()) {
            @Override
            public void handleMessage(@NonNull Message msg) {
                // Runs on scanThread for every message sent by BTScanCallback.
                BleData data = (BleData) msg.obj;
                BluetoothDevice device = data.device;
                byte[] scanRecord = data.scanRecord;
                int rssi = data.rssi;
                DCBluetoothDevice dcDevice = new DCBluetoothDevice(device, scanRecord);
                String mac = device.getAddress();

                String name;
                if (device.getName() == null) {
                    name = "";
                } else {
                    name = device.getName();
                }

                dcDevice.setName(name);
                dcDevice.setRSSI(rssi);
                dcDevice.setMac(mac);


                // A new MAC is stored only while the map holds at most 50 entries, so it stops
                // growing at 51; a MAC already present keeps its first DCBluetoothDevice and is
                // not refreshed.
                if (!scanList.containsKey(mac) && scanList.size() <= 50) {
                    scanList.put(mac, dcDevice);
                }


                // Nameless devices stay in scanList but are never reported.
                if (null == device.getName()) {
                    return;
                }
                dcDevice.setRSSI(rssi);


                // Every matching advertisement, not just the first, promotes connectingDevice and
                // sends both the connected-<xsId> status and the device data.
                if (broadcastConnectMac != null && device.getAddress().equals(broadcastConnectMac)) {
                    connectedDevice = connectingDevice;
                    execJsCallback(CBType.deviceStatus.name(), DeviceStatus.connected.name() + "-" + connectedDevice.getXsId());
                    execJsCallback(CBType.deviceData.name(), String.format(__JS__FUNCTION, dcDevice.toString()));

                } else {
                    // The payload is one device wrapped by __JS__FUNCTION, e.g.
                    // {devices:[<dcDevice.toString()>]}.
                    execJsCallback(CBType.deviceFound.name(), String.format(__JS__FUNCTION, dcDevice.toString()));
                }


                EventCenter.log("扫描：" + device.getAddress() + " Thead:" + Thread.currentThread().getName());


            }
        };
    }

    @Override
    public void stopAllScanTasks(Context context) {
        EventCenter.log("stopAllScanTasks ");
        // If the adapter is off, stopBluetoothDevicesDiscovery does nothing, so removing these
        // posts is what ends the 30 s stop and 2 s restart cycle in that case.
        if (mHandler != null) {
            if (startScanRun != null)
                mHandler.removeCallbacks(startScanRun);
            if (scanStopRunnable != null)
                mHandler.removeCallbacks(scanStopRunnable);
            if (scanRestartRunnable != null)
                mHandler.removeCallbacks(scanRestartRunnable);
        }
        stopBluetoothDevicesDiscovery(context);

    }

    @Override
    public void stopBluetoothDevicesDiscovery(Context context) {
        if (isInit) {
            BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            // With no adapter or the adapter disabled, nothing changes: the scan thread survives
            // and isSearchBTDevice keeps its value.
            if (m21ScanCallback != null && bluetoothAdapter != null && bluetoothAdapter.isEnabled()) {
                if (leScanner != null) {
                    leScanner.stopScan(m21ScanCallback);
                }
                isSearchBTDevice = false;
                Intent intent = new Intent();
                intent.setAction(STATUS_ACTION);
                intent.putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_ON);
                context.sendBroadcast(intent);
                scanStopTime = System.currentTimeMillis();
                EventCenter.log("扫描已经停止");
                // quitSafely drops delayed posts still queued on the old looper, and init() then
                // builds a fresh thread, handler and callback. This is why the restart runnable is
                // posted to the new mHandler.
                scanThread.quitSafely();

                init();

            }
        } else {
            // Logged only; no callback reports this error code.
            EventCenter.log(StringUtil.format("{code:%d,message:'%s'}", 10000, "not init"));
        }
    }

    @Override
    public Map<String, DCBluetoothDevice> getScanList() {
        // Returns the live map used by the handler, not a copy.
        return scanList;
    }

    /**
     * Kept so a new start or stopAllScanTasks can cancel whatever is still queued.
     */
    private Runnable startScanRun;
    private Runnable scanStopRunnable;

    private Executor executor;
    private Runnable scanRestartRunnable;
    private long scanStopTime;
    /**
     * Address the handler compares each result against to detect the target device.
     */
    private String broadcastConnectMac;

    @Override
    public void startBluetoothDevicesDiscovery(Context context) {

        if (!isInit) {
            EventCenter.log("not init");
            return;
        }

        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (null == bluetoothAdapter || !bluetoothAdapter.isEnabled()) {
            EventCenter.log("blue error");
            return;
        }
        leScanner = bluetoothAdapter.getBluetoothLeScanner();
        // Cancelling pending runnables keeps a single cycle alive; two starts in a row would
        // otherwise schedule two 30 s stops.
        if (null != startScanRun) {
            mHandler.removeCallbacks(startScanRun);
        }
        if (null != scanStopRunnable) {
            mHandler.removeCallbacks(scanStopRunnable);
        }
        if (null != scanRestartRunnable) {
            mHandler.removeCallbacks(scanRestartRunnable);
        }

        //开启子线程的方式
        startScanRun = () -> {
            // A null filter list makes the scanner report every advertiser.
            ScanSettings scanSettings = new ScanSettings.Builder().setMatchMode(ScanSettings.MATCH_MODE_STICKY).build();
            if (null != leScanner) {
                leScanner.startScan(null, scanSettings, m21ScanCallback);
            }
            isSearchBTDevice = true;
            Intent scanIntent = new Intent();
            scanIntent.setAction(STATUS_ACTION);
            scanIntent.putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_ON);    //0为关闭，12代开启
            context.sendBroadcast(scanIntent);
            EventCenter.log("开始扫描");
            // Timing example: start runs at t=0, this fires at t=30 s and stops the scan, and the
            // restart posted to the new handler starts again at t=32 s, giving 30 s of scanning
            // per 32 s cycle.
            scanStopRunnable = () -> {
                EventCenter.log("scanRestartRunnable 执行，准备重启扫描");
                stopBluetoothDevicesDiscovery(context);
                scanRestartRunnable = () -> startBluetoothDevicesDiscovery(context);
                mHandler.postDelayed(scanRestartRunnable, 2000L);
            };
            mHandler.postDelayed(scanStopRunnable, 30000L);
            EventCenter.log("postDelayed");
        };
        // The scan itself starts on scanThread, not the caller's thread.
        mHandler.post(startScanRun);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public class BTScanCallback extends ScanCallback implements BluetoothAdapter.LeScanCallback {
        private long lastProcessTime;

        @Override
        public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
            mHandler.sendMessage(Message.obtain(mHandler, 0, new BleData(device, rssi, scanRecord)));
        }

        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            super.onScanResult(callbackType, result);
            mHandler.sendMessage(Message.obtain(mHandler, 0, new BleData(result.getDevice(), result.getRssi(), result.getScanRecord() != null ? result.getScanRecord().getBytes() : new byte[0])));
        }
    }


    /**
     * Holder carrying one scan result from the callback thread to mHandler.
     */
    public class BleData {
        public BluetoothDevice device;
        public int rssi;
        public byte[] scanRecord;

        public BleData(BluetoothDevice device, int rssi, byte[] scanRecord) {
            this.device = device;
            this.rssi = rssi;
            this.scanRecord = scanRecord;
        }
    }

    /**
     * Keyed by MAC and written only in handleMessage on scanThread.
     */
    private Map<String, DCBluetoothDevice> scanList = new HashMap<>();

    private String lastData;
    private Handler mHandler;
    /**
     * Format for JS payloads; %s receives one device's toString.
     */
    private String __JS__FUNCTION = "{devices:[%s]}";
}
