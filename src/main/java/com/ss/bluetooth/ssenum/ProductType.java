/*
 * Numbers each product category from 0 to 11 and gives it a readable description. sort turns a
 * numeric value back into its category.
 */
package com.ss.bluetooth.ssenum;

public enum ProductType {

  NONE(0, "无法识别示例设备"),
  KITCHEN(1, "营养秤"),
  BABY(2, "婴儿秤"),
  BODYFAT(3, "四电极体脂秤"),
  BODYFATPRO(4, "八电极体脂秤"),
  HEIGHT(5, "身高测量仪"),
  TAPE(6, "卷尺"),
  BODYWEIGHT(7, "体重秤"),
  HTMEASURE(8, "身高称"),
  SPBODYFAT(9, "分体式四电极体脂秤"),
  DOUBLEFAT(10, "双频四电极"),
  /**
   * BODYWEIGHT and BODYBLEWEIGHT have the same description but different values (7 and 11), so a
   * description does not identify a single type.
   */
  BODYBLEWEIGHT(11, "体重秤");

  private final int value;

  private final String description;

  ProductType(int value, String description) {
    this.value = value;
    this.description = description;
  }

  /**
   * Unmatched values such as 12 or -1 fall back to NONE (value 0), so the result is never null.
   */
  public static ProductType sort(int value) {
    for (ProductType type : ProductType.values()) {
      if (value == type.value) {
        return type;
      }
    }
    return NONE;
  }

  public String getDescription() {
    return description;
  }

  public int getValue() {
    return value;
  }
}
