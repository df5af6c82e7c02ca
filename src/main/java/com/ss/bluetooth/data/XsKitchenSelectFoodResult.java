/*
 * Pairs a food UUID with the scale's reply after a food is chosen. hasFood is an int code from the
 * list below, not a boolean, so callers compare it with specific values.
 */
package com.ss.bluetooth.data;

/**
 * 厨房确认选择食物信息
 */
public class XsKitchenSelectFoodResult {
    /**
     * 食物UUID
     */
    public long foodUUID;
    /**
     *  0	没有返回
     *  1	不完整，食物信息 cache 中没有找到，需要传递图片给秤
     *  2	编号相同，但食物信息不同
     *  3	秤的食物信息已经缓存满了
     *  4	不支持代码
     */
    public int hasFood;

    @Override
    public String toString() {
        return "XsKitchenSelectFoodResult{" +
                "foodUUID=" + foodUUID +
                ", hasFood=" + hasFood +
                '}';
    }
}
