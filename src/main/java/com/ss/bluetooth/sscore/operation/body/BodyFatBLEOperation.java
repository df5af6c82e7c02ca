/*
 * Computes body-fat standards and measurement results for BLE body-fat scales using the
 * FormulasHelper singleton, without sending any command. getAlgStandard delivers its result
 * through the callback, while getResultFourEleAlgDecode returns it directly. In both, the helper
 * fills a fresh info object in place, and its integer return value becomes the XsBaseData code.
 */
package com.ss.bluetooth.sscore.operation.body;

import com.ss.bluetooth.callback.ICallback;
import com.ss.bluetooth.data.XsBaseData;
import com.ss.bluetooth.data.XsBodyFatTestInfo;
import com.ss.bluetooth.data.XsBodyInfo;
import com.ss.bluetooth.data.XsBodyStandarInfo;
import com.ss.bluetooth.data.XsUserInfo;
import com.ss.bluetooth.sscore.SdkPresenter;
import com.ss.bluetooth.utils.FormulasHelper;

/**
 * 蓝牙体脂称操作
 */
public class BodyFatBLEOperation extends BodyBLEBodyScaleOperation<XsBodyFatTestInfo> {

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
    public void getAlgStandard(String id, XsUserInfo info, int typeGuild, final ICallback<XsBaseData<XsBodyStandarInfo>> callback) {
        XsBodyStandarInfo standarInfo = new XsBodyStandarInfo();
        SdkPresenter.getInstance().parseXsId(id);
        FormulasHelper helper = FormulasHelper.instance;
        // The helper fills standarInfo and returns a status code. The filled object is attached
        // even when that code is not a success.
        int v = helper.getStandardFourEleAlgDecode(standarInfo, typeGuild, helper.getInfo(info), info.getAlgVersion());

        XsBaseData<XsBodyStandarInfo> data = new XsBaseData<>();
        data.setCode(v);
        data.setResponseData(standarInfo);
        callback.onCall(data);
    }

    /**
     * @param id
     *         设备ID
     * @param info
     *         用户信息
     * @param resistance
     *         阻抗数据
     * @param heartRate
     *         心率
     * @return
     */
    @Override
    public XsBaseData<XsBodyInfo> getResultFourEleAlgDecode(String id, XsUserInfo info, int resistance, int resistance100k, int heartRate, int fatGuild) {
        XsBaseData<XsBodyInfo> data = new XsBaseData<>();
        XsBodyInfo bodyInfo = new XsBodyInfo();
        // Both resistances are stored on the result before the computation runs.
        bodyInfo.resistance100k = resistance100k;
        bodyInfo.resistance = resistance;
        FormulasHelper instance = FormulasHelper.instance;
        // The fat guide value and a false flag are passed along with the measurement.
        int v = instance.getFourResult(info, bodyInfo, id, resistance, resistance100k, heartRate, fatGuild, false);
        // The heart rate is assigned after getFourResult, so the caller's value replaces anything
        // the computation put there.
        bodyInfo.heartRate = heartRate;
        data.setResponseData(bodyInfo);
        data.setCode(v);
        return data;
    }

}
