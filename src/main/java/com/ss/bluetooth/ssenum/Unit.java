/*
 * Gives each weight, count and liquid-volume unit an integer code. fromValue decodes a code and
 * returns UNKNOWN for anything unmatched.
 */
package com.ss.bluetooth.ssenum;

public enum Unit {

  KG(1),
  LB(2),
  ST(3),
  JIN(4),
  PCS(5),
  G(6),
  LBOZ(7),
  OZ(8),
  WATER_ML(9),
  IMPERIAL_WATER_FLOZ(10),
  US_WATER_FLOZ(11),
  MILK_ML(12),
  IMPERIAL_MILK_ML(13),
  US_MILK_FLOZ(14),
  /**
   * UNKNOWN is both the constant for code 0 and the fallback, so fromValue(0) and fromValue(99)
   * give the same result.
   */
  UNKNOWN(0);

  private final int value;

  Unit(int value) {
    this.value = value;
  }

  public static Unit fromValue(int value) {
    for (Unit unit : Unit.values()) {
      if (unit.getValue() == value) {
        return unit;
      }
    }
    return UNKNOWN;
  }

  public int getValue() {
    return value;
  }
}
