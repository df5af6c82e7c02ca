package com.ss.bluetooth.sscore.blestate;

import android.os.CountDownTimer;

import com.ss.bluetooth.sscore.EventCenter;
import com.ss.bluetooth.sscore.SdkPresenter;
import com.ss.bluetooth.ssenum.CBType;
import com.ss.bluetooth.ssenum.DeviceStatus;
import com.ss.bluetooth.ssenum.ParseType;
import com.ss.bluetooth.ssenum.SSdkCode;
import com.xshq.sdk.model.DeviceInfo;

public class SimulateConnectionContext extends BluetoothContext {

    public CountDownTimer countDownTimer;
    private static final int DEFAULT_COUNT = 12;

    private static final long TIMEOUT_DURATION = 16 * 1000;

    public SimulateConnectionContext(BaseCoreContext context) {
        super(context);
    }

    @Override
    public DeviceStatus getDeviceStatus() {
        return DeviceStatus.connected;
    }

    @Override
    public void handler() {

    }

    @Override
    public void doConnect(DeviceInfo deviceInfo) {
        super.doConnect(deviceInfo);
        handler();
    }

    /**
     * Unlike the base version, this leaves bleOption set and closes no BLE connection.
     */
    @Override
    public void doDisconnect() {
        SdkPresenter.getInstance().broadcastDisconnect();
        EventCenter.sendEvent(CBType.deviceStatus.name(), DeviceStatus.doDisconnect.name(), 0, true, true);
    }

    @Override
    public void doStopScan() {

    }

    @Override
    public void switchStateIfNeeded(ParseType parseType) {
    }

    /**
     * No scan is started; the returned CONNECT_NOT_SCAN code tells the caller the request was
     * refused in this state.
     */
    @Override
    public int doStartScan() {
        EventCenter.log( "当前状态为：SimulateConnectionState 只进行onBleDeviceFound操作");
        EventCenter.log( SSdkCode.CONNECT_NOT_SCAN.getCode() + "");
        return SSdkCode.CONNECT_NOT_SCAN.getCode();
    }

    @Override
    public void onDestroy() {
        cancelTimer();
    }

    /**
     * Setting the field to null makes a second call do nothing.
     */
    public void cancelTimer() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
    }

    /**
     * 处理连接超时
     */
    private void handleTimeout() {
        // The failure event is sent before the doDisconnect status event from doDisconnect.
        EventCenter.sendEvent(CBType.connect.name(), SSdkCode.DEVICE_NOT_FOUND.name());
        doDisconnect();
    }

    /**
     * Returns without a timer when over-time is disabled, so no timeout event is ever sent then.
     * The 400 ms ticks are ignored; only onFinish after 16000 ms acts.
     */
    public void startTimer() {
        if (!context.isEnableOverTime) {
            return;
        }
        countDownTimer = new CountDownTimer(TIMEOUT_DURATION, 400) {
            @Override
            public void onTick(long millisUntilFinished) {
                // 不需要进度回调
            }

            @Override
            public void onFinish() {
                EventCenter.log("连接超时");
                handleTimeout();
            }
        };
        countDownTimer.start();
    }
}
