package app.bluetooth.scan.task;

import android.os.Handler;

import com.ss.bluetooth.blecore.scans.BluetoothScanNoLimit;
import com.ss.bluetooth.blecore.scans.BluetoothScanNoLimit$1;

/**
 * Defers processDeviceData for one BleData item to whichever thread runs this task, via this$0.
 */
public final class BleDataProcessor implements Runnable {
    public final BluetoothScanNoLimit$1 scanner;
    public final BluetoothScanNoLimit.BleData bleData;

    public BleDataProcessor(BluetoothScanNoLimit$1 scanner, BluetoothScanNoLimit.BleData bleData) {
        this.scanner = scanner;
        this.bleData = bleData;
    }

    @Override
    public final void run() {
        Handler scanner = this.scanner;
        BluetoothScanNoLimit.BleData bleData = this.bleData;
        scanner.this$0.processDeviceData(bleData);
    }
}
