/*
 * Holds one scan result: the platform device and its advertising record as a hex string, both
 * fixed at construction, plus a name, MAC and RSSI that are filled in later through setters.
 * toString turns these into the JSON object handed onward, with the MAC under the key deviceId.
 */
package com.ss.bluetooth.blecore;

import android.bluetooth.BluetoothDevice;

import com.ss.bluetooth.utils.HexUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 扫描到的设备：名称、MAC、信号强度、广播数据（十六进制）
 */
public class DCBluetoothDevice {
    private final BluetoothDevice device;
    private final String advertisData;
    private String name;
    private String mac;
    private int RSSI;

    public DCBluetoothDevice(BluetoothDevice device, byte[] scanRecord) {
        this.device = device;
        this.advertisData = HexUtil.bytesToHexString(scanRecord);
    }

    public BluetoothDevice getDevice() { return device; }
    public String getAdvertisData() { return advertisData; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getMac() { return mac; }
    public void setMac(String mac) { this.mac = mac; }
    public int getRSSI() { return RSSI; }
    public void setRSSI(int RSSI) { this.RSSI = RSSI; }

    /** 回调给解析层的设备 JSON：{deviceId, name, RSSI, advertisData} */
    @Override
    public String toString() {
        try {
            // JSONObject.put drops a key whose value is null, so a device whose name or MAC was
            // never set produces JSON without that key.
            return new JSONObject().put("deviceId", mac).put("name", name).put("RSSI", RSSI)
                    .put("advertisData", advertisData).toString();
        } catch (JSONException e) {
            // The checked JSONException is rethrown unchecked so that toString keeps the signature
            // of Object.
            throw new IllegalStateException(e);
        }
    }
}
