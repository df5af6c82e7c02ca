/*
 * Pairs a user pin with a list of diet records. The list starts empty and non-null, and toString
 * prints both fields.
 */
package com.ss.bluetooth.data;

import java.util.ArrayList;
import java.util.List;

public class XsDeviceSyncDietInfo {
    public List<XsDietRecord> records = new ArrayList<>();
    public int pin;                                     // 用户 pin

    @Override
    public String toString() {
        return "XsDeviceSyncDietInfo{" +
                "records=" + records +
                ", pin=" + pin +
                '}';
    }
}
