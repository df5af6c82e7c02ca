/*
 * Shared stateless Runnable that restarts scanning only while the SdkPresenter sits in a
 * StopScanContext, and logs the retry. Any Exception from the state check or from doScan is caught
 * and logged with its message instead of propagating to whoever runs the task.
 */
package app.bluetooth.scanguard;

import app.util.StringUtils;

import com.ss.bluetooth.sscore.EventCenter;
import com.ss.bluetooth.sscore.SdkPresenter;
import com.ss.bluetooth.sscore.blestate.StopScanContext;

public final class RetryScanTask implements Runnable {
    public static final RetryScanTask instance = new RetryScanTask();

    @Override
    public final void run() {
        try {
            // In any other state the task does nothing at all.
            if (SdkPresenter.getInstance().getContext() instanceof StopScanContext) {
                EventCenter.log("蓝牙重启后重试启动扫描");
                SdkPresenter.getInstance().doScan();
            }
        } catch (Exception e) {
            EventCenter.log(StringUtils.newBuilder("重试扫描启动失败：").append(e.getMessage()).toString());
        }
    }
}
