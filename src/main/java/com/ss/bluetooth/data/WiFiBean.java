/*
 * One hotspot reported by the scale, with its name and signal strength in public, mutable fields.
 */
package com.ss.bluetooth.data;

/**
 * 秤扫描到的 Wi-Fi 热点
 */
public class WiFiBean {
    public String name;
    public int rssi;

    public WiFiBean(String name, int rssi) {
        this.name = name;
        this.rssi = rssi;
    }
}
