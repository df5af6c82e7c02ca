/*
 * A public-field record of a past baby measurement: weight, height, user and date.
 */
package com.ss.bluetooth.data;

public class XsBabyHistoryTestInfo {
    public double gram;
    public double height;
    public int userId;
    public String date;
}
