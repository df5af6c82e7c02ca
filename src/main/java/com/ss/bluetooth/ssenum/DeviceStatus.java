/*
 * Lists device states. sort matches a name exactly and treats a null or unknown name as
 * disconnect.
 */
package com.ss.bluetooth.ssenum;

/**
 * 设备状态
 */
public enum DeviceStatus {

  connected,
  disconnect,
  doDisconnect,
  doConnect,
  scanning,
  ready,
  ;

  public static DeviceStatus sort(String name) {
    for (DeviceStatus item : values()) {
      if (item.name().equals(name)) return item;
    }
    return disconnect;
  }
}
