/*
 * Plain holder for one food item's identity and nutrition values, with public fields set and read
 * directly and no checks on them. The name starts as an empty string rather than null, and every
 * numeric field starts at zero. toString lists every field for logging.
 */
package com.ss.bluetooth.data;

/**
 * 食物信息（与厨房相关）
 *
 */
public class XsFoodInfo {
    /**
     * 食物UUID
     */
    public long foodUUID;
    /**
     * 图片UUID
     */
    public long imageUUID;
    /**
     * 食物名称
     */
    public String name = "";
    /**
     * 热量(kCal)
     */
    public float calorie;
    /**
     * 蛋白质
     */
    public float protein;
    /**
     * 脂肪
     */
    public float fat;
    /**
     * 碳水
     */
    public float carb;
    /**
     * 糖
     */
    public float sugar;
    /**
     * 纤维
     */
    public float fiber;

    @Override
    public String toString() {
        return "XsFoodInfo{" +
                "foodUUID=" + foodUUID +
                ", imageUUID=" + imageUUID +
                ", name='" + name + '\'' +
                ", calorie=" + calorie +
                ", protein=" + protein +
                ", fat=" + fat +
                ", carb=" + carb +
                ", sugar=" + sugar +
                ", fiber=" + fiber +
                '}';
    }
}
