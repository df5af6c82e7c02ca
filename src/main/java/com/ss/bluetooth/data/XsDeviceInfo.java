/*
 * Adds the scan's signal strength to a protocol DeviceInfo; the base part is built from an
 * existing DeviceInfo through super(deviceInfo).
 */
package com.ss.bluetooth.data;

import com.xshq.sdk.model.DeviceInfo;

/**
 * 搜索/解析结果：协议解析出的设备信息 + 信号强度
 */
public class XsDeviceInfo extends DeviceInfo {
    private int rssi;

    public XsDeviceInfo(int rssi, DeviceInfo deviceInfo) {
        super(deviceInfo);
        this.rssi = rssi;
    }

    public int getRssi() { return rssi; }
}
