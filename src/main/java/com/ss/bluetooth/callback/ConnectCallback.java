/*
 * Turns the generic one-value callback into one whose status delivery also carries the device
 * SdkPresenter holds, looked up at the moment of each call.
 */
package com.ss.bluetooth.callback;

import com.ss.bluetooth.sscore.SdkPresenter;
import com.ss.bluetooth.ssenum.DeviceStatus;
import com.xshq.sdk.model.DeviceInfo;

/**
 * 连接状态回调：状态附带当前设备
 */
public interface ConnectCallback extends ICallback<DeviceStatus> {

    void onStatus(DeviceInfo device, DeviceStatus status);

    @Override
    default void onCall(DeviceStatus status) {
        onStatus(SdkPresenter.getInstance().getDevice(), status);
    }
}
