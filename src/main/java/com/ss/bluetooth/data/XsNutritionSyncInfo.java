/*
 * Holds the reply to the start command of a diet data transfer: the largest allowed frame length,
 * the scale user's pin and the user's name. userName starts empty rather than null.
 */
package com.ss.bluetooth.data;

/**
 * 营养环同步数据 即开始传输饮食数据前，开始指令应答
 */
public class XsNutritionSyncInfo {
    /**
     * 最大同步帧长度
     */
    public int  maxFrameLen;
    /**
     * 体脂秤用户ID（Pin码） 不加密版本默认为0
     */
    public int pin;
    /**
     * 体脂秤用户名称
     */
    public String userName="";

    @Override
    public String toString() {
        return "XsNutritionSyncInfo{" +
                "maxFrameLen=" + maxFrameLen +
                ", pin=" + pin +
                ", userName='" + userName + '\'' +
                '}';
    }
}
