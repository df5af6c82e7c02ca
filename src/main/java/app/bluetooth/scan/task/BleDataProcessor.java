package app.bluetooth.scan.task;

import com.ss.bluetooth.blecore.scans.BluetoothScanNoLimit;

/**
 * Defers processDeviceData for one BleData item to whichever thread runs this task, via the scanner.
 */
public final class BleDataProcessor implements Runnable {
    public final BluetoothScanNoLimit scanner;
    public final BluetoothScanNoLimit.BleData bleData;

    public BleDataProcessor(BluetoothScanNoLimit scanner, BluetoothScanNoLimit.BleData bleData) {
        this.scanner = scanner;
        this.bleData = bleData;
    }

    @Override
    public final void run() {
        this.scanner.processDeviceData(this.bleData);
    }
}
