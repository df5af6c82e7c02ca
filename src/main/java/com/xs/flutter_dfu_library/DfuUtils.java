/*
 * The DFU calls of FlutterDfuLibraryPlugin, run by com.xs.dfu.DFUManager (Nordic DFU through
 * DFUService): the listener set here is registered when the update starts.
 */
package com.xs.flutter_dfu_library;

import android.content.Context;

import com.xs.dfu.DFUManager;

import no.nordicsemi.android.dfu.DfuProgressListener;

public final class DfuUtils {
    private static final DfuUtils instance = new DfuUtils();
    private DfuProgressListener listener;

    public static DfuUtils getInstance() {
        return instance;
    }

    public void setDfuProgressListener(Context context, DfuProgressListener listener) {
        this.listener = listener;
    }

    public void startUpdate(Context context, String mac, String deviceName, String filePath) {
        DFUManager.INSTANCE.setZip(filePath);
        DFUManager.INSTANCE.startUpgradeDfu(context, mac, deviceName, listener);
    }

    public void dispose(Context context, DfuProgressListener listener) {
        DFUManager.INSTANCE.dispose(context, listener);
    }
}
