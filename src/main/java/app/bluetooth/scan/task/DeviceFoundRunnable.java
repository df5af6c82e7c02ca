package app.bluetooth.scan.task;

import android.bluetooth.BluetoothDevice;

import com.ss.bluetooth.blecore.scans.BluetoothScanDefault;

/**
 * Holds one scan result so that handleDeviceFound on the scanner runs on whichever
 * thread executes this task.
 */
public final class DeviceFoundRunnable implements Runnable {

    public final BluetoothScanDefault callback;
    public final BluetoothDevice device;
    public final int rssi;
    public final byte[] scanRecord;

    public DeviceFoundRunnable(BluetoothScanDefault callback, BluetoothDevice device, int rssi, byte[] scanRecord) {
        this.callback = callback;
        this.device = device;
        this.rssi = rssi;
        this.scanRecord = scanRecord;
    }

    @Override
    public final void run() {
        BluetoothScanDefault callback = this.callback;
        BluetoothDevice device = this.device;
        int rssi = this.rssi;
        byte[] scanRecord = this.scanRecord;
        callback.handleDeviceFound(device, rssi, scanRecord);
    }
}
