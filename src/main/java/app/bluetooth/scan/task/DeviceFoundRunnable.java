package app.bluetooth.scan.task;

import android.bluetooth.BluetoothDevice;

import com.ss.bluetooth.blecore.scans.BluetoothScanDefault;

/**
 * Holds one scan result so that handleDeviceFound on the scanner runs on whichever
 * thread executes this task.
 */
public final class DeviceFoundRunnable implements Runnable {

    public final BluetoothScanDefault scanner;
    public final BluetoothDevice device;
    public final int rssi;
    public final byte[] scanRecord;

    public DeviceFoundRunnable(BluetoothScanDefault scanner, BluetoothDevice device, int rssi, byte[] scanRecord) {
        this.scanner = scanner;
        this.device = device;
        this.rssi = rssi;
        this.scanRecord = scanRecord;
    }

    @Override
    public final void run() {
        this.scanner.handleDeviceFound(this.device, this.rssi, this.scanRecord);
    }
}
