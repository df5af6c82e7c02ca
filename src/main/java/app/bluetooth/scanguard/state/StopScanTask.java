/*
 * Runnable that moves the given ScanContext to DeviceStatus.ready and then asks the SdkPresenter
 * singleton to stop scanning.
 */
package app.bluetooth.scanguard.state;

import com.ss.bluetooth.sscore.SdkPresenter;
import com.ss.bluetooth.sscore.blestate.BluetoothContext;
import com.ss.bluetooth.sscore.blestate.ScanContext;
import com.ss.bluetooth.ssenum.DeviceStatus;

import java.util.Objects;

public final class StopScanTask implements Runnable {
    public final ScanContext context;

    public StopScanTask(ScanContext context) {
        this.context = context;
    }

    @Override
    public final void run() {
        BluetoothContext scanContext = this.context;
        // A null context throws here, before either the status update or the stop request happens.
        Objects.requireNonNull(scanContext);
        scanContext.update(null, DeviceStatus.ready);
        SdkPresenter.getInstance().doStopScan();
    }
}
