/*
 * Names the categories a parsed device message can fall into, plus undefined.
 */
package com.ss.bluetooth.ssenum;

public enum ParseType {
    status,
    data,//实时数据
    scaleBody,//身体scale
    scaleKitchen, //厨房秤
    scaleBaby, //婴儿秤
    scaleGrip,
    error,//事件错误码
    foundDevice,//发现设备
    undefined,//未知
    connect,
    operation,
    tap,
    height
}
