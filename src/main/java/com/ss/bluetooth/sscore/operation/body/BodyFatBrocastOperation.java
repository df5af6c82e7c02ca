/*
 * Handles broadcast body-fat scales entirely on the phone: no command is built or sent. Standards
 * and results are computed with the FormulasHelper singleton. setUserInfo only stores the user in
 * the shared presenter context and reports success at once.
 */
package com.ss.bluetooth.sscore.operation.body;

import com.ss.bluetooth.callback.ICallback;
import com.ss.bluetooth.data.XsBaseData;
import com.ss.bluetooth.data.XsBodyFatTestInfo;
import com.ss.bluetooth.data.XsBodyInfo;
import com.ss.bluetooth.data.XsBodyStandarInfo;
import com.ss.bluetooth.data.XsUserInfo;
import com.ss.bluetooth.sscore.SdkPresenter;
import com.ss.bluetooth.sscore.operation.BodyScaleOperation;
import com.ss.bluetooth.ssenum.SSdkCode;
import com.ss.bluetooth.utils.FormulasHelper;

/**
 * 广播体脂称操作
 */
public class BodyFatBrocastOperation extends BodyScaleOperation<XsBodyFatTestInfo> {

    /**
     * 体脂算法标准回调
     *
     * @param id
     *         设备ID
     * @param info
     *         用户信息
     * @param typeGuild
     *         算法类型
     * @param callback
     *         算法标准值
     */
    @Override
    public void getAlgStandard(String id, XsUserInfo info, int typeGuild, final ICallback callback) {
        XsBodyStandarInfo standarInfo = new XsBodyStandarInfo();
        FormulasHelper helper = FormulasHelper.instance;
        // The helper fills standarInfo in place, and its returned status code becomes the result
        // code. The same call as the BLE version, but without parsing the device id first.
        int code = helper.getStandardFourEleAlgDecode(standarInfo, typeGuild, helper.getInfo(info), info.getAlgVersion());
        XsBaseData data = new XsBaseData();
        data.setResponseData(standarInfo);
        data.setCode(code);
        callback.onCall(data);
    }

    /**
     * @param id
     *         设备ID
     * @param info
     *         用户信息
     * @param resistance
     *         阻抗数据
     * @return
     */
    @Override
    public XsBaseData<XsBodyInfo> getResultFourEleAlgDecode(String id, XsUserInfo info, int resistance, int resistance100k, int weightType) {
        XsBaseData<XsBodyInfo> data = new XsBaseData<>();
        XsBodyInfo bodyInfo = new XsBodyInfo();
        // Only the 50 kHz-slot resistance is stored on the result; resistance100k is passed to the
        // helper but not saved on bodyInfo.
        bodyInfo.resistance = resistance;
        FormulasHelper instance = FormulasHelper.instance;
        // weightType goes in the argument slot where the BLE version passes the heart rate, and 0
        // replaces the fat guide value.
        int v = instance.getFourResult(info, bodyInfo, id, resistance, resistance100k, weightType, 0, false);
        data.setResponseData(bodyInfo);
        data.setCode(v);
        return data;
    }

    @Override
    public void setUserInfo(String id, XsUserInfo info, ICallback callback) {
        // The stored user is later read back through the same shared context as in the BLE
        // operations.
        SdkPresenter.getInstance().getContext().setInfo(info);
        // The callback receives the bare SSdkCode.SUCCESS rather than an XsBaseData wrapper, and
        // it is called synchronously.
        callback.onCall(SSdkCode.SUCCESS);
    }
}
