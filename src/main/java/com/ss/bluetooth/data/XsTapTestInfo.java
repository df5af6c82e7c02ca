/*
 * Carries one tape reading: a length kept as text rather than a number, an integer unit code and a
 * lock flag, all set by the constructor and replaceable through setters.
 */
package com.ss.bluetooth.data;

public class XsTapTestInfo {

    /**
     * 皮尺长度
     */
    private String length;

    /**
     * 单位
     */
    private int unit;

    /**
     * 是否锁定
     */
    private boolean lockTag;

    /**
     * The length is stored exactly as given, null included, and the unit is not checked against
     * any range here.
     */
    public XsTapTestInfo(String length, int unit, boolean lockTag) {
        this.length = length;
        this.unit = unit;
        this.lockTag = lockTag;
    }

    public String getLength() {
        return length;
    }

    public int getUnit() {
        return unit;
    }

    public boolean isLockTag() {
        return lockTag;
    }

    public void setLength(String length) {
        this.length = length;
    }

    public void setLockTag(boolean lockTag) {
        this.lockTag = lockTag;
    }

    public void setUnit(int unit) {
        this.unit = unit;
    }

    @Override
    public String toString() {
        return "XsTapTestInfo{" +
                "length='" + length + '\'' +
                ", unit=" + unit +
                ", lockTag=" + lockTag +
                '}';
    }
}
