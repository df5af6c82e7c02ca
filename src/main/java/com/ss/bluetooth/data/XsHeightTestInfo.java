/*
 * Public, mutable fields for one height reading: the height as text, a unit code and two flags.
 */
package com.ss.bluetooth.data;

/**
 * 身高仪测量结果
 */
public class XsHeightTestInfo {
    public String height;
    public int unit;
    public boolean overload;
    public boolean pow;
}
