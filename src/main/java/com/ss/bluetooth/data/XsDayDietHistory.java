/*
 * Holds one day's diet summary: a start timestamp, the planned calorie and macronutrient amounts,
 * the actual intake totals and the list of individual food records. The intake totals are stored
 * fields and are not summed from the records here, so the two can disagree if only one is updated.
 */
package com.ss.bluetooth.data;

import java.util.ArrayList;
import java.util.List;

public class XsDayDietHistory {
    public long utcStart;              // 记录时间戳
    public float planCalorie;           // float 计划摄入的热量
    public float planProtein;             // float  计划摄入的蛋白质
    public float planFat ;
    public float planCarb ;

    public float intakeCalorie ;
    public float intakeProtein ;
    public float intakeFat ;
    public float intakeCarbs ;
    public float intakeSugar ;
    public float intakeFiber ;

    /**
     * Starts as an empty list rather than null. toString prints it through each XsDietRecord's own
     * toString.
     */
    public List<XsDietRecord> records = new ArrayList<>();

    @Override
    public String toString() {
        return "XsDayDietHistory{" +
                "utcStart=" + utcStart +
                ", planCalorie=" + planCalorie +
                ", planProtein=" + planProtein +
                ", planFat=" + planFat +
                ", planCarb=" + planCarb +
                ", intakeCalorie=" + intakeCalorie +
                ", intakeProtein=" + intakeProtein +
                ", intakeFat=" + intakeFat +
                ", intakeCarbs=" + intakeCarbs +
                ", intakeSugar=" + intakeSugar +
                ", intakeFiber=" + intakeFiber +
                ", records=" + records +
                '}';
    }
}
