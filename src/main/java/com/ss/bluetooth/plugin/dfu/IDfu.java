/*
 * Firmware upgrade runner: setZip gives the package path, startUpgradeDfu targets a device by MAC
 * and name, and abort stops the upgrade.
 */
package com.ss.bluetooth.plugin.dfu;

import android.content.Context;

/**
 * 固件升级（DFU）执行器
 */
public interface IDfu {
    void setZip(String zipPath);

    void startUpgradeDfu(Context context, String mac, String name, MyDFUTaskCallback callback);

    void abort(Context context);
}
