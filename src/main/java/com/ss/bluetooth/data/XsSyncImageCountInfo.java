/*
 * Lists the images held on the scale as a count plus a UUID list. The list starts empty rather
 * than null, and the count is stored separately from the list's size.
 */
package com.ss.bluetooth.data;

import java.util.ArrayList;
import java.util.List;

/**
 * 同步体脂秤图片数量信息
 */
public class XsSyncImageCountInfo {
    /**
     * 体脂秤图片数量
     */
    public int scaleImageCount;
    /**
     * 体脂秤图片UUID列表
     */
    public List<Long> scaleImageUUIDs = new ArrayList<>();

    @Override
    public String toString() {
        return "XsSyncImageCountInfo{" +
                "scaleImageCount=" + scaleImageCount +
                ", scaleImageUUIDs=" + scaleImageUUIDs +
                '}';
    }
}
