/*
 * Shared stateless Runnable that checks, after a Bluetooth restart, whether the SdkPresenter is in
 * a ScanContext. If so it only logs that scanning is running. Otherwise it logs the abnormal state
 * and calls doScan.
 */
package app.bluetooth.scanguard;

import app.util.StringUtils;

import com.ss.bluetooth.sscore.EventCenter;
import com.ss.bluetooth.sscore.SdkPresenter;
import com.ss.bluetooth.sscore.blestate.BluetoothContext;
import com.ss.bluetooth.sscore.blestate.ScanContext;

/**
 * 验证蓝牙扫描状态的任务
 */
public final class ScanVerifyTask implements Runnable {

    public static final ScanVerifyTask instance = new ScanVerifyTask();

    @Override
    public final void run() {
        try {
            BluetoothContext context = SdkPresenter.getInstance().getContext();
            // A null context is not a ScanContext, so it also leads to doScan.
            if (context instanceof ScanContext) {
                EventCenter.log("扫描验证：蓝牙重启后扫描运行中");
            } else {
                EventCenter.log("扫描验证：扫描状态异常，尝试重新启动");
                SdkPresenter.getInstance().doScan();
            }
        } catch (Exception e) {
            EventCenter.log(StringUtils.newBuilder("扫描验证失败：").append(e.getMessage()).toString());
        }
    }
}
