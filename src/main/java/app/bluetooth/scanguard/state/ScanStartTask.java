package app.bluetooth.scanguard.state;

import com.ss.bluetooth.sscore.SdkPresenter;
import com.ss.bluetooth.sscore.blestate.ScanContext$1;

public final class ScanStartTask implements Runnable {
    public static final ScanStartTask instance = new ScanStartTask();

    @Override
    public final void run() {
        int zeroValue = ScanContext$1.ZERO_VALUE;
        // Starts scanning without checking the current state first.
        SdkPresenter.getInstance().doScan();
    }
}
