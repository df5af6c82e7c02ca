/*
 * Base for measurement data types, giving each one a public, mutable measurement state field.
 */
package com.ss.bluetooth.data;

/**
 * 测量数据基类：state 为测量状态
 */
public abstract class IData {
    public int state;
}
