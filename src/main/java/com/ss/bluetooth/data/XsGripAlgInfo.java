/*
 * Plain result holder for a grip-strength algorithm: a grip range start and end, two level
 * boundaries, sarcopenia and health risk levels, a grip SMI value and a result code. All fields
 * are public and unchecked. The meanings of the integer levels and of result are not defined here,
 * and toString prints every field for logging.
 */
package com.ss.bluetooth.data;

/**
 * 握力算法信息
 */
public class XsGripAlgInfo {
    /**
     * 握力起始
     */
    public float bhGripStart;
    /**
     * 握力结束
     */
    public float bhGripEnd;
    /**
     * 握力范围1
     */
    public float bhGripLevel1;
    /**
     * 握力范围2
     */
    public float bhGripLevel2;
    /**
     * 肌少症风险等级
     */
    public int bhSarcopeniaRiskLevel;
    /**
     * 健康风险等级
     */
    public int bhHealthRiskLevel;
    /**
     * Grip_SMI
     */
    public float bhGripSMI;
    /**
     * RESULT_OF_MEASUREMENT
     */
    public int result;

    @Override
    public String toString() {
        return "XsGripAlgInfo{" +
                "bhGripStart=" + bhGripStart +
                ", bhGripEnd=" + bhGripEnd +
                ", bhGripLevel1=" + bhGripLevel1 +
                ", bhGripLevel2=" + bhGripLevel2 +
                ", bhSarcopeniaRiskLevel=" + bhSarcopeniaRiskLevel +
                ", bhHealthRiskLevel=" + bhHealthRiskLevel +
                ", bhGripSMI=" + bhGripSMI +
                ", result=" + result +
                '}';
    }
}
