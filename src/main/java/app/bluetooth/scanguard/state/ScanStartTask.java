/*
 * Shared stateless Runnable that asks the SdkPresenter singleton to start scanning, with no state
 * check and no exception handling.
 */
package app.bluetooth.scanguard.state;

import com.ss.bluetooth.sscore.SdkPresenter;

public final class ScanStartTask implements Runnable {
    public static final ScanStartTask instance = new ScanStartTask();

    @Override
    public final void run() {
        SdkPresenter.getInstance().doScan();
    }
}
