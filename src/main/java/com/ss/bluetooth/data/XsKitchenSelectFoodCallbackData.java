package com.ss.bluetooth.data;

/**
 * 厨房选择食物回调数据
 */
public class XsKitchenSelectFoodCallbackData {
    /**
     * 食物编号
     */
    public long foodUUID;
}
