/*
 * Runs BLE discovery on a dedicated HandlerThread. The scan callbacks wrap each hit in a BleData
 * message and post it to mHandler. Its handleMessage builds a DCBluetoothDevice, records it in
 * scanList and reports it to the JS side. Hits whose MAC equals the broadcastConnectMac set by
 * broadcastConnection are reported as connected-device data; all other named hits are reported as
 * found devices. openBluetoothAdapter and stopBluetoothDevicesDiscovery both quit the current
 * thread and call init, which builds a fresh thread, handler and callback, so starting discovery
 * needs one of them to have run first. Scanning is started by a runnable posted to that handler
 * and stopped directly on the caller's thread.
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
import android.os.Message;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;

import app.util.StringUtils;

import com.ss.bluetooth.blecore.DCBluetoothDevice;
import com.ss.bluetooth.sscore.EventCenter;
import com.ss.bluetooth.ssenum.CBType;
import com.ss.bluetooth.ssenum.DeviceStatus;
import com.ss.bluetooth.utils.StringUtil;
import com.xshq.sdk.model.DeviceInfo;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executor;

/**
 * @description 均衡扫描模式：扫描结果在独立的扫描线程中处理
 */
public class BluetoothScanBALANCED extends BluetoothBaseAdapter {

    private static final String TAG = "BluetoothScanBALANCED";


    private HandlerThread scanThread;
    private Handler mHandler;
    private Runnable startScanRun;
    private Runnable scanStopRunnable;
    private Runnable scanRestartRunnable;
    private Executor executor;
    public BluetoothLeScanner leScanner;
    /**
     * Replaced by init on every open or stop. stopScan must be given the same instance that
     * startScan received, so the stop path uses it before init swaps it.
     */
    private BTScanCallback scanCallback=new BTScanCallback();
    // 上次的数据
    private String lastData;
    /**
     * Keyed by MAC and guarded by synchronizing on the map in handleMessage. A MAC is added only
     * while the map holds 50 or fewer entries, so it tops out at 51. An existing entry is never
     * replaced, so the first scan's record is kept.
     */
    private Map<String, DCBluetoothDevice> scanList = new HashMap<String, DCBluetoothDevice>();

    @Override
    public Map<String, DCBluetoothDevice> getScanList() {
        return this.scanList;
    }

    /**
     * Immutable carrier for one scan hit, passed as Message.obj from a scan callback to the scan
     * thread.
     */
    private static class BleData {
        final BluetoothDevice device;
        final int rssi;
        final byte[] scanRecord;

        BleData(BluetoothDevice device, int rssi, byte[] scanRecord) {
            this.device = device;
            this.rssi = rssi;
            this.scanRecord = scanRecord;
        }
    }

    /**
     * Must run before any scan: startBluetoothDevicesDiscovery and both callback methods post to
     * mHandler, which stays null until init runs.
     */
    private void init() {
        scanThread= new HandlerThread("scan");
        scanThread.start();
        scanCallback=new BTScanCallback();
        // Bound to the new thread's looper, so scan hits are processed off the thread that
        // delivered the callback, one at a time in arrival order.
        mHandler = new Handler(scanThread.getLooper()){

            @Override
            public void handleMessage(@NonNull Message msg) {
                int rssi;
                byte[] scanRecord;
                BluetoothDevice device;
                BleData bleData = (BleData) msg.obj;
                device = bleData.device;
                scanRecord = bleData.scanRecord;
                rssi = bleData.rssi;
                DCBluetoothDevice DCDevice=new DCBluetoothDevice(device,scanRecord);
                String mac=device.getAddress();
                // A null name is stored as an empty string, so scanList also holds unnamed devices
                // even though they get no callback below.
                DCDevice.setName(device.getName()==null?"":device.getName());
                DCDevice.setRSSI(rssi);
                DCDevice.setMac(mac);

                synchronized (scanList) {
                    // Example: with 51 entries a new MAC is skipped; with 50 it is added, making
                    // 51.
                    if (!scanList.containsKey(mac)&& scanList.size() <= 50) {
                        scanList.put(mac,DCDevice);
                    }
                }
                // Unnamed devices stop here after being listed, so neither JS callback fires for
                // them.
                if (device.getName() == null) {
                    return;
                }
                DCDevice.setRSSI(rssi);
                //开启广播连接之后的数据上传判断
                if (broadcastConnectMac!=null && device.getAddress().equals(broadcastConnectMac)) {
                    connectedDevice = connectingDevice;
                    execJsCallback(com.ss.bluetooth.ssenum.CBType.deviceStatus.name(), DeviceStatus.connected.name() + "-" + connectedDevice.getXsId());
                    // Example: if DCDevice.toString() yields X, the payload is {devices:[X]}.
                    execJsCallback(CBType.deviceData.name(), String.format(__JS__FUNCTION, DCDevice.toString()));
                } else {
                    execJsCallback(CBType.deviceFound.name(), String.format(__JS__FUNCTION, DCDevice.toString()));
                }
                EventCenter.log(StringUtils.newBuilder("\u626b\u63cf\uff1a")
                        .append(device.getAddress()).append(TAG)
                        .toString());
            }
        };

    }

    /**
     * Implements both the LE scanner callback and the legacy adapter callback. Both funnel into
     * the same message, with what set to 0, so handleMessage treats hits from either API alike.
     */
    @RequiresApi(api = 21)
    public class BTScanCallback extends ScanCallback implements BluetoothAdapter.LeScanCallback {


        @Override
        public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {

            mHandler.sendMessage(Message.obtain(mHandler, 0, new BleData(device, rssi, scanRecord)));
        }

        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            super.onScanResult(callbackType, result);
            // A missing scan record becomes an empty array, so DCBluetoothDevice never receives
            // null from this path.
            byte[] recordBytes = result.getScanRecord() == null ? new byte[0] : result.getScanRecord().getBytes();
            mHandler.sendMessage(Message.obtain(mHandler, 0, new BleData(result.getDevice(), result.getRssi(), recordBytes)));
        }
    }

    /**
     * 开启广播连接及扫描设置
     * @param context
     */
    @Override
    public void broadcastConnection(Context context, DeviceInfo device, boolean closeScan) {
        super.broadcastConnection(context, device,closeScan);
        // Does nothing unless the base class has marked the adapter initialised. Otherwise it
        // records the target and, unless closeScan is true, restarts discovery so hits for that
        // MAC start arriving.
        if(isInit) {
            this.connectingDevice = device;
            EventCenter.log(StringUtils.newBuilder("broadcastConnectMac").append(broadcastConnectMac).toString());
            broadcastConnectMac = device.getImpMac();
            if (closeScan) {
                return;
            }
            startBluetoothDevicesDiscovery(context);
        }
    }

    /**
     * 关闭广播连接及扫描设置
     */
    @Override
    public void broadcastDisconnection() {
        // After this, matching hits are reported as ordinary deviceFound results again;
        // connectingDevice keeps its value.
        broadcastConnectMac = null;
        connectedDevice = null;
    }

    @Override
    public void openBluetoothAdapter() {
        super.openBluetoothAdapter();
        // Quits any previous scan thread before init replaces it, so repeated opens do not leave
        // old threads looping.
        if (scanThread != null) scanThread.quitSafely();
        init();
    }

    /**
     * 开始扫描蓝牙
     *
     * @param context
     */
    @Override
    public void startBluetoothDevicesDiscovery(Context context) {
        if(!isInit) {
            EventCenter.log("not init");
            return;
        }
        BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();


        if (mBluetoothAdapter != null && mBluetoothAdapter.isEnabled() ) {

            //获取扫描器
            leScanner =   mBluetoothAdapter.getBluetoothLeScanner() ;
            // Drops a start runnable still queued from an earlier call, so two quick starts do not
            // both reach startScan.
            if (startScanRun != null) mHandler.removeCallbacks(startScanRun);
            if (scanStopRunnable != null) mHandler.removeCallbacks(scanStopRunnable);
            if (scanRestartRunnable != null) mHandler.removeCallbacks(scanRestartRunnable);
            startScanRun = () -> {
                // Only the match mode is set, and the scan mode stays at the builder's default. A
                // null filter list means every advertiser is reported.
                ScanSettings scanSettingsBuild = new ScanSettings.Builder().setMatchMode(ScanSettings.MATCH_MODE_AGGRESSIVE).build();
                if(leScanner!=null){
                    leScanner.startScan(null, scanSettingsBuild, scanCallback);

                }
                isSearchBTDevice = true;
                //广播返回状态
                Intent intent = new Intent();
                // Announces the scan state to STATUS_ACTION listeners. The stop path sends an
                // identical intent; only isSearchBTDevice, set just above, differs.
                intent.setAction(STATUS_ACTION);
                intent.putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_ON);
                context.sendBroadcast(intent);
                EventCenter.log(("\u5f00\u59cb\u626b\u63cf"));
            };
            // The scanner is started on the scan thread, so this method returns before scanning
            // begins.
            mHandler.post(startScanRun);
        } else {
            final String zh_errMsg = "blue error";
            EventCenter.log(zh_errMsg);
        }
    }

    /**
     * 停止所有蓝牙Discovery任务
     *
     * @param context
     */
    @Override
    public void stopAllScanTasks(Context context) {
        EventCenter.log("stopAllScanTasks ");
        // Removes queued start work first, so a pending start cannot run after the stop below.
        if (mHandler != null) {
            //startScan
            if (startScanRun != null) mHandler.removeCallbacks(startScanRun);
            //stopScan
            if (scanStopRunnable != null) mHandler.removeCallbacks(scanStopRunnable);
            //restartScan
            if (scanRestartRunnable != null) mHandler.removeCallbacks(scanRestartRunnable);
        }
        //停止扫描
        stopBluetoothDevicesDiscovery(context);
    }

    /**
     * 停止蓝牙扫描并重建扫描线程
     */
    @Override
    public void stopBluetoothDevicesDiscovery(Context context) {
       if(!isInit) {
           EventCenter.log(StringUtil.format(_JS_FUNCTION, 10000, "not init"));
           return;
       }
        BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        // Returns early when the callback is missing or the adapter is missing or off; in that
        // case the thread is not rebuilt either.
        if (scanCallback == null || mBluetoothAdapter == null || !mBluetoothAdapter.isEnabled())
            return;
        if(leScanner!=null){
            // Uses the current callback, the one passed to startScan, before init replaces it
            // below.
            leScanner.stopScan(scanCallback);
        }
        isSearchBTDevice = false;
        //广播返回状态
        Intent intent = new Intent();
        intent.setAction(STATUS_ACTION);
        intent.putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_ON);
        context.sendBroadcast(intent);
        // Records when scanning last stopped.
        scanStopTime = System.currentTimeMillis();
        EventCenter.log("\u626b\u63cf\u5df2\u7ecf\u505c\u6b62");
        // The old looper is asked to quit, and init then gives the next start a fresh thread,
        // handler and callback.
        scanThread.quitSafely();
        init();
    }

    @Override
    public String toString() {
        return "Scan\u2014BALANCED";
    }

    private String __JS__FUNCTION = "{devices:[%s]}";
    private String broadcastConnectMac;//广播链接mac地址
    private long scanStopTime;

}
