package com.ss.bluetooth.blecore;

/**
 * 通知通道连接状态（适配器中的占位字段类型）
 */
public interface NotifyConnectStatus {
}
