/*
 * Pairs a kitchen image UUID with the status code its sync reported. status is a plain int, and
 * nothing here limits it to the four listed values.
 */
package com.ss.bluetooth.data;

/**
 * 厨房图片同步结果
 */
public class XsKitchenImageSyncResult {
    /**
     * 图片编号
     */
    public long imageUUID;
    /**
     * 同步状态
     * 0	Cancel
     * 1	Success
     * 2	Crc error
     * 255	Fail
     */
    public int status;

    @Override
    public String toString() {
        return "XsKitchenImageSyncResult{" +
                "imageUUID=" + imageUUID +
                ", status=" + status +
                '}';
    }
}
