/*
 * Holds a grip outcome: a result code, a float score, two reference levels, range ends and two
 * integer risk levels.
 */
package com.example.jnipack;

public class GripResult {

    public int result;//结果,JNI调用是否成功.
    public float bhGripSMI;//握力和骨骼肌的Score值
    public float bhGripLevel1;//SMI等级1的参考值
    public float bhGripLevel2;//SMI等级2的参考值
    public float bhGripStart;//SMI的起点
    public float bhGripEnd;//SMI的终点
    public int bhSarcopeniaRiskLevel;//肌少症的风险等级
    public int bhHealthRiskLevel;//健康风险等级
}
