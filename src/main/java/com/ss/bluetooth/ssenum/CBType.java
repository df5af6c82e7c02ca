/*
 * Enumerates the callback kinds and resolves a name string back to one of them.
 */
package com.ss.bluetooth.ssenum;

public enum CBType {

  deviceFound, deviceStatus, deviceHardware, deviceData, scaleData, weight,
  scaleState, wifiState, wifiOTAState, tempWeight, resultWeight, heightData,
  scaleUser, scaleHistory, undefined, error, connect, bleState, tapResult, operation;

  /**
   * Matches the constant name exactly and case-sensitively. A null or unknown name yields
   * undefined rather than throwing.
   */
  public static CBType sort(String name) {
    for (CBType item : values()) {
      if (item.name().equals(name)) return item;
    }
    return undefined;
  }
}
