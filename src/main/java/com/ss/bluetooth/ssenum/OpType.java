/*
 * Enumerates the operation types for each device kind and connection style, plus none.
 */
package com.ss.bluetooth.ssenum;

public enum OpType {
    op_body_ble_eight,   // 体脂秤
    op_body_ble_four,   // 体脂秤
    op_body_brocast, // 体脂秤
    op_body_brocast_weight, // 体脂秤
    op_kitchen_brocast,   // 厨房秤
    op_kitchen_ble,   // 厨房秤
    op_baby_ble,   // 婴儿秤
    op_baby_brocast, // 婴儿秤
    op_tap,//卷尺
    op_height,
    op_grip_ble,
    none
}
