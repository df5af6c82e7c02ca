/*
 * Describes a user's weight and fat goal: start and end dates, starting and target values, and
 * per-goal times and statuses, each reached only through a plain getter and setter with no
 * validation. The boxed Float fields can be null, unlike the long and int fields, which default to
 * 0.
 */
package com.ss.bluetooth.data;

public class XsBodyTargetInfo extends IData {

    private long endTime;//目标结束日期
    /**
     * Status is a boxed Float, so it is null until set. Unboxing it into a float throws
     * NullPointerException when it is null, and comparing two Float objects with == tests
     * identity, not value.
     */
    private Float fatStatus;//目标状态，-1表示没完成 0正在进行中，1表示已经达到
    private long fatTime;//脂肪目标时间
    /**
     * originalFat, originalWeight, targetFat and targetWeight are boxed too, so each of their
     * getters may return null.
     */
    private Float originalFat;//初始脂肪
    private Float originalWeight;//初始体重
    private int pin;//用户编号
    private long startTime;//目标开始日期
    private Float targetFat;//目标脂肪
    private Float targetWeight;//目标体重
    private Float weightStatus;//目标状态，-1表示没完成 0正在进行中，1表示已经达到
    private long weightTime;//体重目标时间

    /**
     * The getters and setters store and return values exactly as given, with no range or order
     * check, e.g. endTime may be set earlier than startTime.
     */
    public long getEndTime() {
        return endTime;
    }

    public Float getFatStatus() {
        return fatStatus;
    }

    public long getFatTime() {
        return fatTime;
    }

    public Float getOriginalFat() {
        return originalFat;
    }

    public Float getOriginalWeight() {
        return originalWeight;
    }

    public int getPin() {
        return pin;
    }

    public long getStartTime() {
        return startTime;
    }

    public Float getTargetFat() {
        return targetFat;
    }

    public Float getTargetWeight() {
        return targetWeight;
    }

    public Float getWeightStatus() {
        return weightStatus;
    }

    public long getWeightTime() {
        return weightTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public void setFatStatus(Float fatStatus) {
        this.fatStatus = fatStatus;
    }

    public void setFatTime(long fatTime) {
        this.fatTime = fatTime;
    }

    public void setOriginalFat(Float originalFat) {
        this.originalFat = originalFat;
    }

    public void setOriginalWeight(Float originalWeight) {
        this.originalWeight = originalWeight;
    }

    public void setPin(int pin) {
        this.pin = pin;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public void setTargetFat(Float targetFat) {
        this.targetFat = targetFat;
    }

    public void setTargetWeight(Float targetWeight) {
        this.targetWeight = targetWeight;
    }

    public void setWeightStatus(Float weightStatus) {
        this.weightStatus = weightStatus;
    }

    public void setWeightTime(long weightTime) {
        this.weightTime = weightTime;
    }

    /**
     * Prints pin and the dates, then the weight group, then the fat group, which differs from
     * field declaration order; a null Float shows as null.
     */
    @Override
    public String toString() {
        return "XsBodyTargetInfo{" +
                "pin=" + pin +
                ", startTime=" + startTime +
                ", endTime=" + endTime +
                ", originalWeight=" + originalWeight +
                ", targetWeight=" + targetWeight +
                ", weightTime=" + weightTime +
                ", weightStatus=" + weightStatus +
                ", originalFat=" + originalFat +
                ", targetFat=" + targetFat +
                ", fatTime=" + fatTime +
                ", fatStatus=" + fatStatus +
                '}';
    }
}
