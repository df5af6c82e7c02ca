/*
 * Sends grip-dynamometer commands and computes grip results on the phone. Each command method
 * builds a Command through CommandUtils and registers its callback with putCmd before handing the
 * command to SdkPresenter. The measurement callback is stored under CBType.weight for live
 * readings. getResultGripAlg fills an Info from the user profile, picks the algorithm type and
 * delegates the calculation to FormulasHelper.
 */
package com.ss.bluetooth.sscore.operation.grip;

import com.example.jnipack.AlgType;
import com.example.jnipack.Info;
import com.ss.bluetooth.callback.ICallback;
import com.ss.bluetooth.data.XsBaseData;
import com.ss.bluetooth.data.XsDeviceInfo;
import com.ss.bluetooth.data.XsGripAlgInfo;
import com.ss.bluetooth.data.XsGripTestInfo;
import com.ss.bluetooth.data.XsGripUserInfo;
import com.ss.bluetooth.data.XsUserInfo;
import com.ss.bluetooth.sscore.SdkPresenter;
import com.ss.bluetooth.sscore.XsBluetoothManager;
import com.ss.bluetooth.sscore.command.Command;
import com.ss.bluetooth.sscore.command.CommandUtils;
import com.ss.bluetooth.sscore.operation.ScaleOperation;
import com.ss.bluetooth.ssenum.CBType;
import com.ss.bluetooth.ssenum.SSdkCode;
import com.ss.bluetooth.utils.FormulasHelper;

/**
 * 手握力计API接口
 */
public abstract class GripOperation<T> extends ScaleOperation<T> {

    public void setMeasureCallback(ICallback<XsGripTestInfo> iCallback) {
        // Registered under CBType.weight, the key GripParse uses when it pushes live readings to
        // each operation's persistent callback.
        putCallback(CBType.weight, iCallback);
    }

    public void changeUnit(String xsId, int unitId, ICallback<SSdkCode> iCallback) {
        Command command = CommandUtils.gripChangeUnit(unitId);
        // The callback is registered before sending, so it is already in place by the time the
        // command goes out.
        putCmd(command.getCmd(), iCallback);
        SdkPresenter.getInstance().sendCommand(command);
    }

    public void zeroClearing(String xsId ,int sufficesModel, Integer targetValue, ICallback<SSdkCode> callback ) {
        Command command = CommandUtils.gripZeroClearing(sufficesModel , targetValue);
        putCmd(command.getCmd(), callback);
        SdkPresenter.getInstance().sendCommand(command);
    }

    /**
     * 手柄设置用户信息
     */
    public void sendUserInfo(String xsId , int age, int gender, ICallback<XsBaseData<XsGripUserInfo>> iCallback ){
        Command command = CommandUtils.gripUserInfo(age, gender);
        putCmd(command.getCmd(), iCallback);
        SdkPresenter.getInstance().sendCommand(command);
    }

    /**
     * 手柄握力算法
     */
    public XsBaseData<XsGripAlgInfo> getResultGripAlg(String xsId , XsUserInfo userInfo, float gripStrength, int algType) {
        XsBaseData<XsGripAlgInfo> result = new XsBaseData<>();
        XsGripAlgInfo algInfo = new XsGripAlgInfo();
        Info algoInfo = buildInfo(userInfo);
        AlgType algoAlgType = new AlgType();
        String algVersion = userInfo.getAlgVersion();
        algoAlgType.algVersion = (algVersion == null ? "" : algVersion);
        // algType 为 0 时根据设备 xsId 解析算法类型
        int resolvedAlgType = algType != 0 ? algType : resolveGripAlgType(xsId);
        algoAlgType.type = resolvedAlgType;

        int code = calculateGripResult(algoInfo, gripStrength, algoAlgType, algInfo);
        // A non-success code from the formula is written into algInfo.result, so callers read
        // algorithm failure there; the outer result code below is always SUCCESS.
        if (code != SSdkCode.SUCCESS.getCode()){
            algInfo.result = code;
        }

        result.setCode(SSdkCode.SUCCESS.getCode());
        result.setResponseData(algInfo);

        return result;
    }

    protected Info buildInfo(XsUserInfo info) {
        Info bhInfo = new Info();
        bhInfo.bhAge = info.getAge();
        bhInfo.bhSex = info.getSex();
        bhInfo.bhActivityLevel = info.getActivityLevel();
        bhInfo.bhHeightCm = info.getHeight();
        bhInfo.bhWeightKg = info.getWeight();
        // Country code 156 gives "internal"; any other code, including 0, gives "external".
        bhInfo.bhNationality = info.getCountryCode() == 156 ? "internal" : "external";
        return bhInfo;
    }

    /**
     * Returns 1 when xsId is null, blank or parses to no device info; otherwise it uses the
     * device's own algorithm type. For example, getResultGripAlg with algType 0 and xsId " " ends
     * up with type 1.
     */
    protected int resolveGripAlgType(String xsId) {
        int defaultAlgType = 1;
        if (xsId == null || xsId.trim().isEmpty()) {
            return defaultAlgType;
        }
        XsDeviceInfo deviceInfo = XsBluetoothManager.instance.parseXsId(xsId);
        return deviceInfo != null ? deviceInfo.getAlgType() : defaultAlgType;
    }

    /**
     * Returns the formula's status code and writes the computed values into result; it is
     * protected, so a subclass may override the calculation.
     */
    protected int calculateGripResult(Info info, float gripStrength, AlgType algType, XsGripAlgInfo result) {
        return FormulasHelper.instance.getGripResult(info, gripStrength, algType, result);
    }

}
