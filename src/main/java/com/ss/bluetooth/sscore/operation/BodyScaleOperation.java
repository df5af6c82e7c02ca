/*
 * Default body-scale operations. Most queries and commands answer their callback at once with an
 * XsBaseData carrying the UNSUPPORTED_DEVICE code, and the algorithm calls return such an object,
 * so a subclass overrides only the commands its device handles. The two register methods store
 * callbacks under the tempWeight and resultWeight keys through the inherited putCallback.
 * getWifiList answers with an empty list instead, and the three state-listener setters do nothing.
 */
package com.ss.bluetooth.sscore.operation;

import com.ss.bluetooth.callback.ICallback;
import com.ss.bluetooth.callback.UserCallback;
import com.ss.bluetooth.data.RemInfoResponse;
import com.ss.bluetooth.data.WiFiBean;
import com.ss.bluetooth.data.XsBaseData;
import com.ss.bluetooth.data.XsBodyInfo;
import com.ss.bluetooth.data.XsBodyProInfo;
import com.ss.bluetooth.data.XsBodyStandarInfo;
import com.ss.bluetooth.data.XsBodyTargetInfo;
import com.ss.bluetooth.data.XsFunctionState;
import com.ss.bluetooth.data.XsSupportFunction;
import com.ss.bluetooth.data.XsUserInfo;
import com.ss.bluetooth.ssenum.CBType;
import com.ss.bluetooth.ssenum.SSdkCode;

import java.util.ArrayList;
import java.util.List;

/**
 * 体脂称操作基类。设备不支持的指令直接回调 UNSUPPORTED_DEVICE，子类只覆盖自己支持的指令。
 */
public abstract class BodyScaleOperation<T> extends ScaleOperation<T> {

    /**
     * 注册实时体重回调
     */
    public void setTempWeightCallback(ICallback<T> callback) {
        // The live-weight callback uses the CBType.tempWeight key, separate from the resultWeight
        // key below, so live and final readings are stored as separate entries.
        putCallback(CBType.tempWeight, callback);
    }

    /**
     * 注册最终体重/体脂结果回调
     */
    public void setResultWeightCallback(ICallback<T> callback) {
        putCallback(CBType.resultWeight, callback);
    }

    /**
     * Builds a new raw XsBaseData on each call and sets only the UNSUPPORTED_DEVICE code. Because
     * the type is raw, the same object is accepted by an unchecked conversion wherever an
     * XsBaseData of any type argument is expected below.
     */
    protected static XsBaseData unsupported() {
        XsBaseData data = new XsBaseData();
        data.setCode(SSdkCode.UNSUPPORTED_DEVICE.getCode());
        return data;
    }

    /**
     * The callback runs synchronously on the caller's thread before this method returns, and a
     * null callback throws NullPointerException.
     */
    public void setUserInfo(String id, XsUserInfo info, ICallback<XsBaseData<SSdkCode>> callback) { callback.onCall(unsupported()); }

    /**
     * Both overloads, with or without a user number, answer unsupported and do not call each
     * other, so a subclass must override each one it supports.
     */
    public void syncHistory(String id, ICallback<XsBaseData> callback) { callback.onCall(unsupported()); }

    public void syncHistory(String id, int userID, ICallback<XsBaseData> callback) { callback.onCall(unsupported()); }

    public void syncDate(String id, int type, ICallback<XsBaseData<SSdkCode>> callback) { callback.onCall(unsupported()); }

    public void bfSyncUserWeight(String id, String weight, ICallback<XsBaseData<SSdkCode>> callback) { callback.onCall(unsupported()); }

    public void getSupportFunc(String id, ICallback<XsBaseData<XsSupportFunction>> callback) { callback.onCall(unsupported()); }

    public void setFunctionBaby(String id, boolean enable, ICallback<XsBaseData<Integer>> callback) { callback.onCall(unsupported()); }

    public void setFunctionHeartRate(String id, boolean enable, ICallback<XsBaseData<Integer>> callback) { callback.onCall(unsupported()); }

    public void setFunctionPet(String id, boolean enable, ICallback<XsBaseData<Integer>> callback) { callback.onCall(unsupported()); }

    public void setFunctionWakeUp(String id, boolean enable, ICallback<XsBaseData<Integer>> callback) { callback.onCall(unsupported()); }

    public void setFunctionSmallWeight(String id, boolean enable, ICallback<XsBaseData<Integer>> callback) { callback.onCall(unsupported()); }

    public void setFunctionOnlyWeight(String id, boolean enable, ICallback<XsBaseData<Integer>> callback) { callback.onCall(unsupported()); }

    public void setFunctionVoiceSet(String id, boolean enable, ICallback<XsBaseData<Integer>> callback) { callback.onCall(unsupported()); }

    /**
     * Each named feature switch and the generic switch by type is a separate override; supporting
     * setFunctionByType does not make the named switches use it.
     */
    public void setFunctionByType(String id, int type, boolean enable, ICallback<XsBaseData<Integer>> callback) { callback.onCall(unsupported()); }

    public void getRemainingPower(String id, ICallback<XsBaseData<Integer>> callback) { callback.onCall(unsupported()); }

    /**
     * The result type is a plain list with no code field, so an unsupported device gets an empty
     * list, the same answer as a scan that found no hotspots.
     */
    public void getWifiList(String id, int index, ICallback<List<WiFiBean>> callback) { callback.onCall(new ArrayList<>()); }

    public void configWifi(String id, String name, String pwd, String po, int type, ICallback<XsBaseData<SSdkCode>> callback) { callback.onCall(unsupported()); }

    // 监听类回调：不支持的设备不会上报，不回调
    public void setStateCallback(String id, ICallback<XsBaseData<Integer>> callback) { }

    public void setWifiOTAStateCallback(String id, ICallback<XsBaseData<Integer>> callback) { }

    public void setWifiStateCallback(String id, ICallback<XsBaseData<Integer>> callback) { }

    /**
     * If the argument's static type is UserCallback, this overload is chosen; any other ICallback
     * reaches the raw overload below. Both give the unsupported result.
     */
    public void getAllUser(String id, UserCallback callback) { callback.onCall(unsupported()); }

    public void getAllUser(String id, ICallback callback) { callback.onCall(unsupported()); }

    public void removeUser(String id, int userID, ICallback<XsBaseData<SSdkCode>> callback) { callback.onCall(unsupported()); }

    public void removeAllUser(String id, ICallback<XsBaseData<SSdkCode>> callback) { callback.onCall(unsupported()); }

    public void wifiOTA(String id, String address, ICallback<XsBaseData<SSdkCode>> callback) { callback.onCall(unsupported()); }

    public void getVoiceVolume(String id, ICallback<XsBaseData<Integer>> callback) { callback.onCall(unsupported()); }

    public void setVoiceVolume(String id, int vol, ICallback<XsBaseData<Integer>> callback) { callback.onCall(unsupported()); }

    public void syncRemInfo(String id, int year, int month, int day, float value, List<Integer> is, ICallback<XsBaseData<RemInfoResponse>> callback) { callback.onCall(unsupported()); }

    public void queryRemInfo(String id, int pin, ICallback<XsBaseData<RemInfoResponse>> callback) { callback.onCall(unsupported()); }

    public void syncAppBind(String id, int blind, ICallback<XsBaseData<Integer>> callback) { callback.onCall(unsupported()); }

    public void syncUserName(String id, int pin, int type, String name, ICallback<XsBaseData<Integer>> callback) { callback.onCall(unsupported()); }

    public void getFunctionState(String id, ICallback<XsBaseData<XsFunctionState>> callback) { callback.onCall(unsupported()); }

    public void syncUserTarget(String id, int pin, int type, long startTime, long endTime, float originalWeight, float targetWeight, long weightTime, float weightStatus, float originalFat, float targetFat, long fatTime, float fatStatus, ICallback<XsBaseData<XsBodyTargetInfo>> callback) { callback.onCall(unsupported()); }

    public void syncSevenDayData(String id, int type, String list, ICallback<XsBaseData<Integer>> callback) { callback.onCall(unsupported()); }

    public void getAlgStandard(String id, XsUserInfo info, int type, ICallback<XsBaseData<XsBodyStandarInfo>> callback) { callback.onCall(unsupported()); }

    /**
     * The algorithm methods return their result directly instead of through a callback. Here they
     * always return the unsupported object and never null, so callers find this case by reading
     * its code.
     */
    public XsBaseData<XsBodyInfo> getResultFourEleAlgDecode(String id, XsUserInfo info, int resistance, int resistance100k, int heartRate, int fatGuild) { return unsupported(); }

    public XsBaseData<XsBodyInfo> getResultFourEleAlgDecode(String id, XsUserInfo info, int resistance, int resistance100k, int weightType) { return unsupported(); }

    /**
     * The eight-electrode version takes ten impedance values, an a and a b value for each of the
     * indexes 1 to 5, plus a heart rate and a type, and the base class ignores all of them.
     */
    public XsBaseData<XsBodyProInfo> getResultEightElectrodeAlg(String xsId, XsUserInfo userInfo, int impedance1a, int impedance1b, int impedance2a, int impedance2b, int impedance3a, int impedance3b, int impedance4a, int impedance4b, int impedance5a, int impedance5b, int heartRate, int type) { return unsupported(); }
}
