/*
 * Holds one diet entry: a food identifier, a record timestamp and a weight in grams, all public
 * and defaulting to zero.
 */
package com.ss.bluetooth.data;

public class XsDietRecord {
    public long foodUUID;           // long 食物UUID
    public long utc;                // long 记录时间，时间戳
    public float weight;            // float  记录重量，单位 g

    @Override
    public String toString() {
        return "XsDietRecord{" +
                "foodUUID=" + foodUUID +
                ", utc=" + utc +
                ", weight=" + weight +
                '}';
    }
}
