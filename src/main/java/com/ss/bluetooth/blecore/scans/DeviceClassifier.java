/*
 * Classifies the phone into a DeviceScanMode from Build fields. getDeviceGrade tries hard-coded
 * keyword lists in a fixed order: HIGH, then LOW, then BALANCED, returning on the first hit. Only
 * if none match does it fall back to the manufacturer-based brand from getDeviceBrand.
 */
package com.ss.bluetooth.blecore.scans;

import android.os.Build;
import android.util.Log;

import java.util.Locale;

/**
 * 描述: 手机设备分级
 */

public class DeviceClassifier {
    private static final String TAG = "DeviceClassifier";

    public static DeviceScanMode getCurrentDeviceGrade() {

        return getDeviceGrade();
    }

    public static DeviceBrand getDeviceBrand() {
        // Manufacturer alone decides the result; model and brand are only logged.
        String manufacturer = Build.MANUFACTURER.toLowerCase();
        String model = Build.MODEL.toLowerCase(Locale.ROOT);
        String brand = Build.BRAND.toLowerCase(Locale.ROOT);
        Log.i(TAG, "getDeviceGrade: model:" + model + "  brand:" + brand);
        Log.i(TAG, "getDeviceGrade: manufacturer:" + manufacturer);
        // 通过制造商判断
        if (manufacturer.contains("huawei")) return DeviceBrand.HUAWEI;
        // The first match wins, so the order of checks decides overlaps; a Redmi-branded phone
        // whose manufacturer reads Xiaomi returns XIAOMI.
        if (manufacturer.contains("xiaomi")) return DeviceBrand.XIAOMI;
        if (manufacturer.contains("redmi")) return DeviceBrand.REDMI;
        if (manufacturer.contains("oppo")) return DeviceBrand.OPPO;
        if (manufacturer.contains("vivo")) return DeviceBrand.VIVO;
        if (manufacturer.contains("realme")) return DeviceBrand.REALME;
        if (manufacturer.contains("oneplus")) return DeviceBrand.ONEPLUS;
        if (manufacturer.contains("samsung")) return DeviceBrand.SAMSUNG;
        if (manufacturer.contains("google")) return DeviceBrand.GOOGLE;
        if (manufacturer.contains("honor")) return DeviceBrand.HONOR;
        if (manufacturer.contains("meizu")) return DeviceBrand.MEIZU;
        if (manufacturer.contains("lenovo")) return DeviceBrand.LENOVO;
        if (manufacturer.contains("asus")) return DeviceBrand.ASUS;
        if (manufacturer.contains("motorola")) return DeviceBrand.MOTOROLA;
        return DeviceBrand.UNKNOWN;
    }

    public static DeviceScanMode getDeviceGrade() {
        String model = Build.MODEL.toLowerCase(Locale.ROOT); // 设备型号（如 "Pixel 6 Pro"）
        String brand = Build.BRAND.toLowerCase(Locale.ROOT); // 品牌（如 "samsung"）

        // 型号或品牌含以下关键字的归为高性能设备
        String[] high = {"pro", "ultra", "plus", "fold", "note20", "note30", "s20", "s21", "s22", "s23", "s24",
                "pixel 6", "pixel 7", "pixel 8",
                "mi 11", "mi 12", "mi 13", "mi 14",
                "p40", "p50", "p60", "mate40", "mate50",
                "oneplus 9", "oneplus 10", "oneplus 11",
                "magic", "x90", "x100"};
        // Keywords are matched as substrings of model or brand, so broad ones such as pro or plus
        // catch many models. For example, model Pixel 7a lowercases to pixel 7a, which contains
        // pixel 7 and returns HIGH before the lists below are checked.
        for (String keyword : high) {
            if (model.toLowerCase().contains(keyword.toLowerCase()) ||
                    brand.toLowerCase().contains(keyword.toLowerCase())) {
                return DeviceScanMode.HIGH;
            }
        }

        // 型号含以下关键字的归为低配置设备
        String[] low = {"peqm00", "m2006j10c", "tas-al00", "V2425A", "V2364A", "V2241HA", "nth-an00"};
        // Both sides are lowercased, so mixed-case entries such as V2425A still match; only the
        // model is checked here.
        for (String keyword : low) {
            if (model.toLowerCase().contains(keyword.toLowerCase())) {
                return DeviceScanMode.LOW;
            }
        }
        // 型号含以下关键字的归为中等设备
        String[] normal = {"mga-al00", "21121119sc"};
        for (String keyword : normal) {
            if (model.toLowerCase().contains(keyword.toLowerCase())) {
                return DeviceScanMode.BALANCED;
            }
        }
        // The fallback goes by manufacturer: REDMI gives BALANCED, OPPO gives LOW, and every other
        // brand, XIAOMI included, gives UNKNOWN.
        DeviceBrand deviceBrand = getDeviceBrand();
        switch (deviceBrand) {
            case REDMI:
                return DeviceScanMode.BALANCED;
            case OPPO:
                return DeviceScanMode.LOW;
            default:
                return DeviceScanMode.UNKNOWN;
        }

    }
}
