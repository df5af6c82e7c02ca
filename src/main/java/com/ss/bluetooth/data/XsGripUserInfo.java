/*
 * Holds the age and sex of a grip-test user as plain integers; the sex coding is not defined here.
 */
package com.ss.bluetooth.data;

/**
 * 握力用户信息
 */
public class XsGripUserInfo {
    /**
     * 年龄
     */
    public int age;
    /**
     * 性别
     */
    public int sex;

    @Override
    public String toString() {
        return "XsGripUserInfo{" +
                "age=" + age +
                ", sex=" + sex +
                '}';
    }
}
