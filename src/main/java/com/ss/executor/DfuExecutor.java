/*
 * Adapts IDfu onto the DFUManager singleton. setZip passes the firmware zip path on, and
 * startUpgradeDfu starts the update without a path of its own. abort stops the update through
 * DFUManager. Progress, failure and success reach the MyDFUTaskCallback unchanged.
 */
package com.ss.executor;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;

import com.ss.bluetooth.plugin.dfu.IDfu;
import com.ss.bluetooth.plugin.dfu.MyDFUTaskCallback;
import com.xs.dfu.DFUManager;
import com.xs.dfu.DFUTaskCallback;

/**
 * 固件升级执行器（XsBluetoothManager.getDfuExecutor 按类名加载）：由 DFUManager 跑 Nordic DFU
 */
public class DfuExecutor implements IDfu {
    @Override
    public void setZip(String zipPath) {
        DFUManager.INSTANCE.setZip(zipPath);
    }

    @Override
    public void startUpgradeDfu(Context context, String mac, String name, MyDFUTaskCallback callback) {
        DFUManager.INSTANCE.startUpgradeDfu(context, mac, name, new DFUTaskCallback() {
            @Override
            public void connected(String deviceAddress) {
                // DFUManager reports the connection by address only, so the default adapter's
                // getRemoteDevice turns the address back into a BluetoothDevice for onConnect.
                callback.onConnect(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(deviceAddress));
            }

            @Override
            public void onProgress(int percent) {
                callback.onProgress(percent);
            }

            @Override
            public void onFail(int error, String message) {
                callback.onFail(error, message);
            }

            @Override
            public void onSuccess() {
                callback.onSuccess();
            }
        });
    }

    @Override
    public void abort(Context context) {
        DFUManager.INSTANCE.abortDevice(context);
    }
}
