/*
 * Operation for the Tap device: it stores a result callback, sends a unit-change command through
 * the presenter, and decodes circumference data locally.
 */
package com.ss.bluetooth.sscore.operation;

import com.example.jnipack.Circumference;
import com.ss.bluetooth.callback.ICallback;
import com.ss.bluetooth.data.XsTapStandardInfo;
import com.ss.bluetooth.data.XsTapTestInfo;
import com.ss.bluetooth.data.XsUserInfo;
import com.ss.bluetooth.sscore.SdkPresenter;
import com.ss.bluetooth.sscore.command.Command;
import com.ss.bluetooth.sscore.command.CommandUtils;
import com.ss.bluetooth.ssenum.CBType;
import com.ss.bluetooth.ssenum.SSdkCode;
import com.ss.bluetooth.utils.FormulasHelper;

public class TapOperation extends ScaleOperation<XsTapTestInfo> {

    /**
     * 注册围度测量结果回调
     */
    public void setMeasureCallback(ICallback<XsTapTestInfo> callback) {
        // Stored under CBType.tapResult, replacing any earlier measure callback.
        putCallback(CBType.tapResult, callback);
    }


    /**
     * 更改单位
     */
    public void changeUnit(String deviceId, int unit, ICallback<SSdkCode> callback) {
        Command cmd = CommandUtils.createTapChangeUnit(unit);
        // 注册等待回调 成功或者失败
        putCmd(cmd.getCmd(), callback);
        SdkPresenter.getInstance().sendCommand(cmd);
    }

    /**
     * 数据解码专用接口
     */
    public void calcCircumferenceAlgDecode(String deviceID, XsUserInfo user, Circumference circumference, ICallback<XsTapStandardInfo> callback) {
        // Computed synchronously on the caller's thread with no command sent, so the callback runs
        // before this method returns.
        XsTapStandardInfo result = FormulasHelper.instance.calcCircumferenceAlgDecode(circumference, user);
        callback.onCall(result);
    }

}
