package com.ss.bluetooth.sscore.operation;

/**
 * 设备操作标记接口
 */
public interface IOperation {
}
