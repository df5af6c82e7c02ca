/*
 * Sends baby-scale commands to the device through the SdkPresenter singleton: changing the unit,
 * switching the baby, querying supported functions, holding the weight, syncing the date and
 * syncing history. Every method except syncDate first checks whether the presenter's current
 * context is a SimulateConnectionContext. If it is, the callback gets an UNSUPPORTED_DEVICE result
 * at once and nothing is sent. Otherwise the method builds a Command with CommandUtils, registers
 * the callback under that command's code with putCmd, and then hands the command to sendCommand.
 */
package com.ss.bluetooth.sscore.operation.baby;

import com.ss.bluetooth.callback.ICallback;
import com.ss.bluetooth.data.XsBabyFuncInfo;
import com.ss.bluetooth.data.XsBabyHistoryTestInfo;
import com.ss.bluetooth.data.XsBabyTestInfo;
import com.ss.bluetooth.data.XsBaseData;
import com.ss.bluetooth.sscore.SdkPresenter;
import com.ss.bluetooth.sscore.blestate.SimulateConnectionContext;
import com.ss.bluetooth.sscore.command.Command;
import com.ss.bluetooth.sscore.command.CommandUtils;
import com.ss.bluetooth.sscore.operation.ScaleOperation;
import com.ss.bluetooth.ssenum.SSdkCode;

public class BabyBLEOperation extends ScaleOperation<XsBaseData<XsBabyTestInfo>> {

    /**
     * 改变单位
     *
     * @param unit
     *         单位
     * @param callback
     */
    public void changeUnit(String id, int unit, ICallback<XsBaseData<SSdkCode>> callback) {
        // On a simulated connection the callback runs on the caller's thread before changeUnit
        // returns, and no command is built.
        if (SdkPresenter.getInstance().getContext() instanceof SimulateConnectionContext) {
            XsBaseData<SSdkCode> baseData = new XsBaseData<>();
            // The UNSUPPORTED_DEVICE code goes into both the response data and the numeric code,
            // so callers can read either one.
            baseData.setResponseData(SSdkCode.UNSUPPORTED_DEVICE);
            baseData.setCode(SSdkCode.UNSUPPORTED_DEVICE.getCode());
            callback.onCall(baseData);
        } else {
            Command command = CommandUtils.babyChangeUnit(unit);
            // putCmd runs before sendCommand, so the callback is already registered under the
            // command code when the command goes out.
            putCmd(command.getCmd(), callback);
            SdkPresenter.getInstance().sendCommand(command);
        }
    }

    /**
     * 切换婴儿
     *
     * @param id
     *         设备ID
     * @param userID
     *         婴儿ID
     * @param callback
     */
    public void changeUser(String id, int userID, ICallback<XsBaseData<SSdkCode>> callback) {
        if (SdkPresenter.getInstance().getContext() instanceof SimulateConnectionContext) {
            XsBaseData<SSdkCode> baseData = new XsBaseData<>();
            baseData.setResponseData(SSdkCode.UNSUPPORTED_DEVICE);
            baseData.setCode(SSdkCode.UNSUPPORTED_DEVICE.getCode());
            callback.onCall(baseData);
        } else {
            // Only the baby ID reaches the command; the device id parameter is not part of it.
            Command command = CommandUtils.babyChangeUser(userID);
            putCmd(command.getCmd(), callback);
            SdkPresenter.getInstance().sendCommand(command);
        }
    }


    /**
     * 获取设备支持的功能
     *
     * @param id
     *         蓝牙ID
     * @param callback
     */
    public void getSupportFunc(String id, ICallback<XsBaseData<XsBabyFuncInfo>> callback) {
        // Same simulated-connection guard as above.
        if (SdkPresenter.getInstance().getContext() instanceof SimulateConnectionContext) {
            XsBaseData<XsBabyFuncInfo> baseData = new XsBaseData<>();
            // Only the numeric code is set here, because the response type is XsBabyFuncInfo
            // rather than SSdkCode; the response data keeps whatever a new XsBaseData holds.
            baseData.setCode(SSdkCode.UNSUPPORTED_DEVICE.getCode());
            callback.onCall(baseData);
        } else {
            Command command = CommandUtils.babyFunc();
            putCmd(command.getCmd(), callback);
            SdkPresenter.getInstance().sendCommand(command);
        }
    }

    /**
     * 锁定重量
     *
     * @param id
     *         蓝牙ID
     * @param callback
     */
    public void holdWeight(String id, ICallback<XsBaseData<SSdkCode>> callback) {
        if (SdkPresenter.getInstance().getContext() instanceof SimulateConnectionContext) {
            XsBaseData<SSdkCode> baseData = new XsBaseData<>();
            baseData.setResponseData(SSdkCode.UNSUPPORTED_DEVICE);
            baseData.setCode(SSdkCode.UNSUPPORTED_DEVICE.getCode());
            callback.onCall(baseData);
        } else {
            // Holding the weight uses the generic lock command rather than a baby-specific
            // builder.
            Command command = CommandUtils.lock();
            putCmd(command.getCmd(), callback);
            SdkPresenter.getInstance().sendCommand(command);
        }
    }

    /**
     * This method has no simulated-connection guard, so the date command is built and sent in
     * every context.
     */
    public void syncDate(String id, int year, int day, int hour, int minute, int second, ICallback<XsBaseData<SSdkCode>> callback) {
        Command command = CommandUtils.babySyncDate(year, day, hour, minute, second);
        putCmd(command.getCmd(), callback);
        SdkPresenter.getInstance().sendCommand(command);
    }

    public void syncHistory(String id, int type, ICallback<XsBaseData<XsBabyHistoryTestInfo>> callback) {
        // Same guard as above; like getSupportFunc, the unsupported result carries only the code
        // and no response data.
        if (SdkPresenter.getInstance().getContext() instanceof SimulateConnectionContext) {
            XsBaseData<XsBabyHistoryTestInfo> baseData = new XsBaseData<>();
            baseData.setCode(SSdkCode.UNSUPPORTED_DEVICE.getCode());
            callback.onCall(baseData);
        } else {
            // The history type is passed unchanged to syncBabyHistory.
            Command command = CommandUtils.syncBabyHistory(type);
            putCmd(command.getCmd(), callback);
            SdkPresenter.getInstance().sendCommand(command);
        }
    }
}
