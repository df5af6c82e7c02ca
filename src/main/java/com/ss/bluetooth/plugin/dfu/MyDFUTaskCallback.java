/*
 * Reports a firmware upgrade's connection to the device, its progress, its success, or its failure
 * with an error code and message.
 */
package com.ss.bluetooth.plugin.dfu;

import android.bluetooth.BluetoothDevice;

/**
 * 固件升级进度回调
 */
public interface MyDFUTaskCallback {
    void onSuccess();

    void onConnect(BluetoothDevice device);

    void onFail(int errorCode, String errorMsg);

    void onProgress(int progress);
}
