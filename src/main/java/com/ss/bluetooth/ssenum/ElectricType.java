/*
 * Pairs DC, AC and none with the codes 1, 2 and -1. from maps a code back and returns none for
 * anything unmatched.
 */
package com.ss.bluetooth.ssenum;

public enum ElectricType {

  DC(1), AC(2), none(-1),
  ;

  public int type;

  ElectricType(int type) {
    this.type = type;
  }

  public static ElectricType from(int type) {
    for (ElectricType item : values()) {
      if (item.getType() == type) return item;
    }
    return none;
  }

  public int getType() {
    return type;
  }

}
