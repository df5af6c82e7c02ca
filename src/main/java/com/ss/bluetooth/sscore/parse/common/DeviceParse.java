/*
 * Handles scan results by taking the first device in a JSON scan record, hex-decoding its
 * advertising data and asking the protocol whether it is a supported device. A recognised device
 * is wrapped with its RSSI and given to the registered deviceFound callback. Records without
 * advertising data and unsupported devices are dropped without a callback.
 */
package com.ss.bluetooth.sscore.parse.common;

import android.text.TextUtils;

import com.ss.bluetooth.callback.ICallback;
import com.ss.bluetooth.data.XsDeviceInfo;
import com.ss.bluetooth.sscore.SdkPresenter;
import com.ss.bluetooth.sscore.blestate.BluetoothContext;
import com.ss.bluetooth.sscore.parse.IParse;
import com.ss.bluetooth.ssenum.CBType;
import com.ss.bluetooth.ssenum.ParseType;
import com.ss.bluetooth.utils.HexUtil;
import com.xshq.sdk.model.DeviceInfo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 广播数据处理
 */
public class DeviceParse implements IParse {
    private static final String TAG = "DeviceParse";

    /**
     * 源数据解析 主要判断是否是支持的设备
     * 通过deviceFound回调返回找到的设备
     */
    @Override
    public void doParse(String rawData, ICallback callback) {

        BluetoothContext stateContext = SdkPresenter.getInstance().getContext();
        // The state switches before parsing, so even a rejected record moves the context to the
        // foundDevice state.
        stateContext.switchStateIfNeeded(getType());

        JSONObject obj;
        try {
            JSONObject object = new JSONObject(rawData);
            JSONArray array = object.getJSONArray("devices");
            obj = array.getJSONObject(0);
            String advertisData = obj.optString("advertisData");
            String name = obj.optString("name");
            // RSSI defaults to 0 when missing.
            int rssi = obj.optInt("RSSI");

            if (TextUtils.isEmpty(advertisData)) {
                return;
            }

            byte[] btarray = HexUtil.hexStringToBytes(advertisData.trim());
            DeviceInfo deviceInfo = SdkPresenter.getInstance().protocol.parseScan(btarray, name);
            if (deviceInfo == null) {//如果为null则说明未找到支持的设备
                return;
            }
            //广播数据 扫描到的设备列表 未过滤
            XsDeviceInfo xsDeviceInfo = new XsDeviceInfo(rssi, deviceInfo);
            ICallback iCallback = SdkPresenter.getInstance().getCallback(CBType.deviceFound);
            if (iCallback != null) {
                iCallback.onCall(xsDeviceInfo);
            }

        } catch (JSONException e) {
            // Malformed JSON, a missing devices array or an empty one is rethrown unchecked to the
            // caller rather than logged.
            throw new RuntimeException(e);
        }
    }

    @Override
    public ParseType getType() {
        return ParseType.foundDevice;
    }
}
