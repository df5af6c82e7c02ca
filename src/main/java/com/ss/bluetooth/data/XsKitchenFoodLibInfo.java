/*
 * Describes a kitchen scale's food library: a version string, a food count and the list of food
 * UUIDs. The version and the list both start empty rather than null. foodCount is stored on its
 * own and is not tied to the list size.
 */
package com.ss.bluetooth.data;

import java.util.ArrayList;
import java.util.List;

/**
 * 厨房食物库信息
 */
public class XsKitchenFoodLibInfo {
    /**
     * 食物库版本
     */
    public String foodLibVersion = "";
    /**
     * 食物个数
     */
    public int foodCount;
    /**
     * 食物UUID列表
     */
    public List<Long> foodUUIDs = new ArrayList<>();

    @Override
    public String toString() {
        return "XsKitchenFoodLibInfo{" +
                "foodLibVersion=" + foodLibVersion +
                ", foodCount=" + foodCount +
                ", foodUUIDs=" + foodUUIDs +
                '}';
    }
}
