/*
 * Names each connection kind with an integer code. sort maps a code back to its kind and falls
 * back to bleBroadcast when no code matches.
 */
package com.ss.bluetooth.ssenum;

/**
 * 设备连接类型
 */
public enum DeviceConType {

  wifi(2),
  ble(0),
  bleBroadcast(1),
  ;

  public int connectionType;

  DeviceConType(int type) {
    this.connectionType = type;
  }

  /**
   * Any code other than 0, 1 or 2 resolves to bleBroadcast, the same result as code 1.
   */
  public static DeviceConType sort(int type) {
    for (DeviceConType item : values()) {
      if (item.connectionType == type) return item;
    }
    return bleBroadcast;
  }

}
