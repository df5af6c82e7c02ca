/*
 * Holds a circumference result code, float ratio and limit fields, and int level fields, all
 * public and mutable.
 */
package com.ss.bluetooth.data;

/**
 * 围度标准结果，字段与 CircumferenceAlg 同名（FormulasHelper.assignValues 按名复制）
 */
public class XsTapStandardInfo {
    public int result;
    public float bhWHR, bhWHRListMax, bhWHtR, bhWHtRListMax, bhWaistCircumferenceListMax, bhBodyFatRate, bhBAI;
    public int bhWHRLevel, bhWaistLevel;
}
