/*
 * Holds one kitchen-scale reading as public fields: a gram value, a display string, a unit code
 * and two flags, all printed by toString.
 */
package com.ss.bluetooth.data;

public class XsKitchenTestInfo {
    public double gram;//秤当前测量克重
    /**
     * display and gram are set independently, so nothing keeps the string in step with gram or
     * unit.
     */
    public String display;//单位和克重拼装的字符串
    public int unit;//单位：1为g，2为lb:oz，3为oz
    public boolean overload;//秤超载了 超过测量限重
    public boolean stable;//秤克重是否稳定

    @Override
    public String toString() {
        return "XsKitchenTestInfo{" +
                "gram=" + gram +
                ", display='" + display + '\'' +
                ", unit=" + unit +
                ", overload=" + overload +
                ", stable=" + stable +
                '}';
    }
}
