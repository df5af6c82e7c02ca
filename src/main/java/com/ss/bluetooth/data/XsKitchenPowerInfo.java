/*
 * Pairs a kitchen base's power value with a 0-or-1 support flag; both are plain ints with no
 * checks.
 */
package com.ss.bluetooth.data;

/**
 * 厨房底座电量信息
 */
public class XsKitchenPowerInfo {
    /**
     * 底座是否支持 0：不支持；1：支持
     */
    public int support;
    /**
     * 底座电量
     */
    public int power;

    @Override
    public String toString() {
        return "XsKitchenPowerInfo{" +
                "support=" + support +
                ", power=" + power +
                '}';
    }
}
