/*
 * Describes one day returned by a history sync: the day's midnight start, the planned calorie and
 * macronutrient targets, the number of diet records, and the summed totals of those records. Plan
 * and total fields share units, kCal for calories and grams for the rest, so they compare
 * directly. utcStart is in seconds, so it must be multiplied by 1000 to become a Java millisecond
 * time; for example, 86400 is one day after the epoch. count is a separate number, and nothing
 * here ties it to the totals.
 */
package com.ss.bluetooth.data;

/**
 * 历史同步返回的天信息
 */
public class XsHistorySyncDay {
    /**
     * UTC(s) 零点(凌晨0:00)
     */
    public long utcStart;
    /**
     * 饮食计划热量 单位:kCal
     */
    public float planCalorie;
    /**
     * 饮食计划蛋白质 单位:g
     */
    public float planProtein;
    /**
     * 饮食计划脂肪  单位:g
     */
    public float planFat;
    /**
     * 饮食计划碳水 单位:g
     */
    public float planCarb;
    /**
     * 饮食记录数量
     */
    public int count;
    /**
     * 饮食合计热量 单位:kCal
     */
    public float totalCalorie;
    /**
     * 饮食合计蛋白质 单位:g
     */
    public float totalProtein;
    /**
     * 饮食合计脂肪 单位:g
     */
    public float totalFat;
    /**
     * 饮食合计碳水 单位:g
     */
    public float totalCarb;
    /**
     * 饮食合计糖 单位:g
     */
    public float totalSugar;
    /**
     * 饮食合计膳食纤维 单位:g
     */
    public float totalFiber;

    @Override
    public String toString() {
        return "XsHistorySyncDay{" +
                "utcStart=" + utcStart +
                ", planCalorie=" + planCalorie +
                ", planProtein=" + planProtein +
                ", planFat=" + planFat +
                ", planCarb=" + planCarb +
                ", count=" + count +
                ", totalCalorie=" + totalCalorie +
                ", totalProtein=" + totalProtein +
                ", totalFat=" + totalFat +
                ", totalCarb=" + totalCarb +
                ", totalSugar=" + totalSugar +
                ", totalFiber=" + totalFiber +
                '}';
    }
}
