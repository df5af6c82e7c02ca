/*
 * Groups a user pin, a day count and a list of per-day diet history entries. The list starts empty
 * rather than null. dayCount is stored separately, and nothing here keeps it equal to the list
 * size.
 */
package com.ss.bluetooth.data;

import java.util.ArrayList;
import java.util.List;

/**
 * 历史饮食信息
 */
public class XsHistoryDietInfo {
    /**
     * 用户Pin
     */
    public int pin;
    /**
     * 总天数
     */
    public int dayCount;
    /**
     * 历史单天信息
     */
    public List<XsDayDietHistory> historyList = new ArrayList<>();

    @Override
    public String toString() {
        return "XsHistoryDietInfo{" +
                "pin=" + pin +
                ", dayCount=" + dayCount +
                ", historyList=" + historyList +
                '}';
    }
}
