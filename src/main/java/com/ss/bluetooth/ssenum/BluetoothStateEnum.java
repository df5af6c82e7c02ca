/*
 * The phone's Bluetooth switch as two states, with no value for a switch that is turning on or
 * off.
 */
package com.ss.bluetooth.ssenum;

/**
 * 手机蓝牙开关状态
 */
public enum BluetoothStateEnum {
    powerOn, powerOff
}
