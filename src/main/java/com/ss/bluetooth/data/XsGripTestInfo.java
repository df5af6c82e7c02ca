/*
 * Carries one grip-force reading: the current and peak force in grams, their display values,
 * ready-made display strings, the display unit code, and overload, stable and sequence markers.
 * All fields are public with no checks, so the 400 display cap and the unit range 0 to 2 rest on
 * whoever fills them. display and maxDisplay start as null, which toString prints as the text
 * null.
 */
package com.ss.bluetooth.data;

/**
 * 握力测试信息
 */
public class XsGripTestInfo {
    /**
     * 力 单位g
     */
    public int gram;
    /**
     * 峰值 单位g
     */
    public int maxGram;
    /**
     * 力 显示 最高显示400
     */
    public int value;
    /**
     * 峰值 显示 最高显示400
     */
    public int maxValue;
    /**
     * 显示的力值字符串（带单位）
     */
    public String display;
    /**
     * 显示的峰值字符串（带单位）
     */
    public String maxDisplay;
    /**
     * 显示单位
     * 0：N、
     * 1：kgf、
     * 2：lbf
     */
    public int unit;
    /**
     * 是否超载
     */
    public boolean overload;
    /**
     * 是否稳定
     */
    public boolean stable;
    /**
     * 序号
     */
    public int sequence;

    @Override
    public String toString() {
        return "XsGripTestInfo{" +
                "gram=" + gram +
                ", maxGram=" + maxGram +
                ", value=" + value +
                ", maxValue=" + maxValue +
                ", display='" + display + '\'' +
                ", maxDisplay='" + maxDisplay + '\'' +
                ", unit=" + unit +
                ", overload=" + overload +
                ", stable=" + stable +
                ", sequence=" + sequence +
                '}';
    }
}
