/*
 * State used while a link is active: it always reports connected, refuses new scans and guards the
 * connection with a timeout. startTimer arms a countdown on the main thread; when it runs out,
 * handleTimeout reports DEVICE_NOT_FOUND on the connect event and disconnects. cancelTimer and
 * onDestroy stop the countdown before that happens.
 */
package com.ss.bluetooth.sscore.blestate;

import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;

import com.ss.bluetooth.sscore.EventCenter;
import com.ss.bluetooth.sscore.SdkPresenter;
import com.ss.bluetooth.ssenum.CBType;
import com.ss.bluetooth.ssenum.DeviceStatus;
import com.ss.bluetooth.ssenum.ParseType;
import com.ss.bluetooth.ssenum.SSdkCode;
import com.xshq.sdk.model.DeviceInfo;

/**
 * 蓝牙连接状态
 */
public class BleConnectionContext extends BluetoothContext {
    /**
     * Length of startTimer's countdown, in milliseconds.
     */
    private static final long TIMEOUT_DURATION        = 10000;

    private static final int  DEFAULT_COUNT = 20;
    private              CountDownTimer countDownTimer;

    public BleConnectionContext(BaseCoreContext context) {
        super(context);
    }

    @Override
    public void handler() {
    }

    // region 超时处理
    final void handleTimeout() {
        EventCenter.sendEvent(CBType.connect.name(), SSdkCode.DEVICE_NOT_FOUND.name());
        doDisconnect();
    }
    // endregion

    public void cancelTimer() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
    }

    @Override
    public void doConnect(DeviceInfo deviceInfo) {
        // context.device and the new xsId must both be non-null here. A different device first
        // drops the current link and then connects; the same device connects with no disconnect.
        if (!deviceInfo.getXsId()
                .equals(context.device.getXsId())) {
            EventCenter.log("deviceInfo.getMac()" + deviceInfo.getXsId() + " context.device.getMac()" + context.device.getXsId());
            doDisconnect();
            super.doConnect(deviceInfo);
        } else {
            super.doConnect(deviceInfo);
        }
    }

    @Override
    public void doDisconnect() {
        super.doDisconnect();

    }

    @Override
    public int doStartScan() {
        // Scanning is refused in this state; the caller gets CONNECT_NOT_SCAN's code and nothing
        // else happens.
        SSdkCode code = SSdkCode.CONNECT_NOT_SCAN;
        EventCenter.log(code.getCode() + "");
        return code.getCode();
    }

    @Override
    public void doStopScan() {
        // Found listeners are detached before stopping, the same order forceStopScan uses.
        SdkPresenter.getInstance()
                .removeFoundFromCalls();
        SdkPresenter.getInstance()
                .doStopScan();
    }

    @Override
    public DeviceStatus getDeviceStatus() {
        return DeviceStatus.connected;
    }

    @Override
    public void onDestroy() {
        cancelTimer();
    }

    @Override
    public void switchStateIfNeeded(ParseType type) {
    }

    public void startTimer() {
        // 判断是否启用超时检查
        if (!context.isEnableOverTime) {
            return;
        }
        // CountDownTimer delivers its ticks through the creating thread's Looper, so it is built
        // on the main thread and startTimer may be called from any thread.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(() -> {
            // Any running countdown is cancelled first, so only one timer can fire handleTimeout.
            cancelTimer();
            countDownTimer = new CountDownTimer(TIMEOUT_DURATION, 400) {
                @Override
                public void onTick(long millisUntilFinished) {
                    // Ticks every 400 ms; for example, with 9600 ms left it logs 400 ms spent.
                    EventCenter.log("连接花费时长毫秒：" + (TIMEOUT_DURATION - millisUntilFinished));
                }

                @Override
                public void onFinish() {
                    EventCenter.log("连接超时");
                    handleTimeout();
                }
            };
            countDownTimer.start();
        });
    }
}
