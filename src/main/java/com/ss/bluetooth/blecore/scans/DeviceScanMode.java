package com.ss.bluetooth.blecore.scans;

/**
 * Scan tier chosen by DeviceClassifier; UNKNOWN when no rule matches.
 */
public enum DeviceScanMode {
    HIGH,      // 高性能设备
    LOW,       // 低配置设备
    BALANCED,  // 中等定位设备
    UNKNOWN    // 无法判定
}
