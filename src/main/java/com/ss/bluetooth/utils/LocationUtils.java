/*
 * Tells whether the phone is a Huawei one, by comparing the brand DeviceClassifier reports with
 * DeviceBrand.HUAWEI.
 */
package com.ss.bluetooth.utils;

import com.ss.bluetooth.blecore.scans.DeviceBrand;
import com.ss.bluetooth.blecore.scans.DeviceClassifier;

public class LocationUtils {
    /** 华为手机（其定位服务关闭时搜索不到设备） */
    public static boolean isHuawei() {
        return DeviceClassifier.getDeviceBrand() == DeviceBrand.HUAWEI;
    }
}
