/*
 * Builds eight-electrode body composition output for a user through FormulasHelper: getAlgStandard
 * delivers standard ranges through a callback, and getResultEightElectrodeAlg returns values
 * computed from ten impedance readings and a heart rate. Both methods pick the algorithm type the
 * same way. A nonzero type argument is used as given. Type 0 takes the type from the device parsed
 * out of the xsId, and falls back to 1 when the id is null or empty or parses to null. A null user
 * algorithm version is always sent as an empty string.
 */
package com.ss.bluetooth.sscore.operation.body;

import com.example.jnipack.AlgType;
import com.example.jnipack.EnImpedance;
import com.ss.bluetooth.callback.ICallback;
import com.ss.bluetooth.data.XsBaseData;
import com.ss.bluetooth.data.XsBodyFatProTestInfo;
import com.ss.bluetooth.data.XsBodyProInfo;
import com.ss.bluetooth.data.XsBodyProStandarInfo;
import com.ss.bluetooth.data.XsUserInfo;
import com.ss.bluetooth.sscore.XsBluetoothManager;
import com.ss.bluetooth.utils.FormulasHelper;
import com.xshq.sdk.model.DeviceInfo;

public class BodyFatProBLEOperation extends BodyBLEBodyScaleOperation<XsBodyFatProTestInfo> {

    /**
     * Get the algorithm standard (type is the algorithm type; 0 uses the algorithm type of the device,
     * or algorithm type 1 when no device id is given)
     */
    @Override
    public void getAlgStandard(String xsId, XsUserInfo userInfo, int type, ICallback callback) {
        // Type 0 starts from type 1 and replaces it only when a non-empty xsId is given. For
        // example, a null id yields type 1, while an id whose parsed device reports type 3 yields
        // 3.
        if (type == 0) {
            XsBaseData<XsBodyProStandarInfo> result = new XsBaseData<>();
            com.example.jnipack.AlgType algType = new com.example.jnipack.AlgType();
            algType.algVersion = userInfo.getAlgVersion() == null ? "" : userInfo.getAlgVersion();
            algType.type = 1;

            if (!(xsId == null || "".equals(xsId))) {
                DeviceInfo deviceInfo = XsBluetoothManager.instance.parseXsId(xsId);

                // A fresh AlgType is built for the device path, and a null result from parseXsId
                // keeps type 1.
                algType = new com.example.jnipack.AlgType();
                algType.algVersion = userInfo.getAlgVersion() == null ? "" : userInfo.getAlgVersion();
                algType.type = deviceInfo == null ? 1 : deviceInfo.getAlgType();
            }

            FormulasHelper formulasHelper = FormulasHelper.instance;

            // The user info is converted by getInfo before decoding. The code is always 0 on this
            // path, and the callback runs on the calling thread before the method returns.
            result.setResponseData(formulasHelper.getStandardEightElectrodeDecode(formulasHelper.getInfo(userInfo), algType));
            result.setCode(0);
            callback.onCall(result);
        } else {
            XsBaseData<XsBodyProStandarInfo> result = new XsBaseData<>();
            com.example.jnipack.AlgType algType = new com.example.jnipack.AlgType();
            algType.algVersion = userInfo.getAlgVersion() == null ? "" : userInfo.getAlgVersion();
            // A nonzero type goes straight to the decoder without being checked against the
            // device.
            algType.type = type;

            FormulasHelper formulasHelper = FormulasHelper.instance;

            result.setResponseData(formulasHelper.getStandardEightElectrodeDecode(formulasHelper.getInfo(userInfo), algType));
            result.setCode(0);
            callback.onCall(result);
        }

    }

    /**
     * Get the eight-electrode algorithm result
     * @param userInfo user information
     * @param heartRate Heart rate
     * @param type algorithm type, 0 uses the algorithm type of the device
     */
    @Override
    public XsBaseData<XsBodyProInfo> getResultEightElectrodeAlg(String xsId, XsUserInfo userInfo, int impedance1a, int impedance1b, int impedance2a, int impedance2b, int impedance3a, int impedance3b, int impedance4a, int impedance4b, int impedance5a, int impedance5b, int heartRate, int type) {
        XsBaseData<XsBodyProInfo> data = new XsBaseData<>();
        int code;
        XsBodyProInfo info = new XsBodyProInfo();
        FormulasHelper formulasHelper = FormulasHelper.instance;
        // The b readings are passed first and the a readings second, so this order must match
        // getImpedance's parameter order.
        EnImpedance bodyImpedance = formulasHelper.getImpedance(
                impedance1b,
                impedance2b,
                impedance3b,
                impedance4b,
                impedance5b,
                impedance1a,
                impedance2a,
                impedance3a,
                impedance4a,
                impedance5a);

        // Type 0 reads the algorithm type from the parsed device id. A null, empty or unknown id
        // falls back to type 1.
        if (type == 0) {
            DeviceInfo deviceInfo = (xsId == null || "".equals(xsId)) ? null : XsBluetoothManager.instance.parseXsId(xsId);
            com.example.jnipack.AlgType algType = new com.example.jnipack.AlgType();
            algType.algVersion = userInfo.getAlgVersion() == null ? "" : userInfo.getAlgVersion();
            algType.type = deviceInfo == null ? 1 : deviceInfo.getAlgType();
            // The decoder fills info in place and returns the status code; the last argument is
            // the same false on both paths.
            code = formulasHelper.getBodyCompositionEightElectrodeDecode(userInfo, algType, bodyImpedance, heartRate, info, false);
        } else {
            com.example.jnipack.AlgType algType = new com.example.jnipack.AlgType();
            algType.algVersion = userInfo.getAlgVersion() == null ? "" : userInfo.getAlgVersion();
            algType.type = type;
            // Only on this explicit-type path is the requested type written onto the result object
            // here.
            info.algType = type;
            code = formulasHelper.getBodyCompositionEightElectrodeDecode(userInfo, algType, bodyImpedance, heartRate, info, false);
        }

        // Heart rate is set after decoding, so the returned info always carries the caller's
        // value. The decoder's code is returned unchanged, and info is attached even when that
        // code is nonzero.
        info.heartRate = heartRate;
        data.setCode(code);
        data.setResponseData(info);

        return data;
    }

}
