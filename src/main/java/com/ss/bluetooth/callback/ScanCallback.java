/*
 * Delivers device-search results as XsDeviceInfo values: the generic onCall is given a default
 * that hands the result and this callback to ScanCallbackDefaults, and implementers supply onScan.
 */
package com.ss.bluetooth.callback;

import com.ss.bluetooth.data.XsDeviceInfo;

import app.bluetooth.callback.ScanCallbackDefaults;

/**
 * 搜索结果回调
 */
public interface ScanCallback extends ICallback<XsDeviceInfo> {

    default void onCall(XsDeviceInfo result) {
        ScanCallbackDefaults.$default$onCall(this, result);
    }

    /**
     * 搜索到结果
     *
     * @param result 回调结果
     */
    void onScan(XsDeviceInfo result);
}
