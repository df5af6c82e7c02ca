/*
 * Parses a supported-functions reply into an XsSupportFunction and passes it, with the success
 * code, to each command callback for send_cmd. It needs device info set through setDeviceInfo
 * beforehand, because the heart-rate flag depends on the firmware version read from it.
 */
package com.ss.bluetooth.sscore.parse.scale.handler;

import android.util.Log;

import com.ss.bluetooth.callback.ICallback;
import com.ss.bluetooth.data.XsBaseData;
import com.ss.bluetooth.data.XsSupportFunction;
import com.ss.bluetooth.data.XsUserInfo;
import com.ss.bluetooth.sscore.operation.ScaleOperation;
import com.ss.bluetooth.ssenum.OpType;
import com.ss.bluetooth.ssenum.SSdkCode;
import com.ss.bluetooth.ssenum.cmd.ReceiveCmd;
import com.ss.bluetooth.ssenum.cmd.SendCmd;
import com.xshq.sdk.model.DeviceInfo;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 支持功能处理器
 */
public class SupportFunctionHandler   extends AbstractBodyParseHandler {
    /**
     * Set only by setDeviceInfo; execute reads its version, so it must be non-null before a reply
     * arrives.
     */
    public  DeviceInfo mDevice = null;

    @Override
    public void execute(JSONObject res_json, JSONArray res_array,
                        List<ScaleOperation> register_list, SendCmd send_cmd,
                        XsUserInfo user_info, OpType op_type) throws JSONException {
        // 检查必要参数
        if (res_json == null) {
            android.util.Log.e("BodyParseHandler", "JSONObject is null in SupportFunctionHandler");
            return;
        }

        // Each of the nineteen flags defaults to false when its key is absent or not convertible
        // to a boolean.
        boolean funcUnitJin = res_json.optBoolean("func_unit_jin", false);
        boolean funcUnitST = res_json.optBoolean("func_unit_st", false);
        boolean funcUnitLb = res_json.optBoolean("func_unit_lb", false);
        boolean funcUnitKg = res_json.optBoolean("func_unit_kg", false);
        boolean funcBalance = res_json.optBoolean("func_balance", false);
        boolean funcHeartrate = res_json.optBoolean("func_heartrate", false);
        boolean funcBaby = res_json.optBoolean("func_baby", false);
        boolean funcPregnant = res_json.optBoolean("func_pregnant", false);
        boolean funcOta = res_json.optBoolean("func_ota", false);
        boolean funcPower = res_json.optBoolean("func_power", false);
        boolean funcSupportheart = res_json.optBoolean("func_supportheart", false);
        boolean funcWakeup = res_json.optBoolean("func_wakeup", false);
        boolean funcVoiceset = res_json.optBoolean("func_voiceset", false);
        boolean funcSmallweight = res_json.optBoolean("func_smallweight", false);
        boolean funcOnlyweight = res_json.optBoolean("func_onlyweight", false);
        boolean funcPet = res_json.optBoolean("func_pet", false);
        boolean funcSeven = res_json.optBoolean("func_seven", false);
        boolean funcTarget = res_json.optBoolean("func_target", false);
        boolean funcRem = res_json.optBoolean("func_rem",false);

        // 固件版本为0x11（十进制17）或以上时心率功能可用
        int currentVersion = Integer.parseInt(mDevice.getVersion(), 16);
        // Reads as (funcHeartrate && version >= 17) ? true : funcSupportheart: with heart rate
        // reported and version "12" (18) the result is true, otherwise it falls back to
        // func_supportheart, e.g. funcHeartrate true at version "10" (16) yields whatever
        // func_supportheart says.
        boolean supportHeart = funcHeartrate && currentVersion >= 17 ? true : funcSupportheart;

        // 创建XsSupportFunction对象
        XsSupportFunction supportFunction = new XsSupportFunction(
                funcUnitJin, funcUnitST, funcUnitLb, funcUnitKg, funcBalance, funcHeartrate,
                funcBaby, funcPregnant, funcOta, funcPower, supportHeart, funcWakeup,
                funcVoiceset, funcSmallweight, funcOnlyweight, funcPet, funcSeven,
                funcTarget,funcRem);

        // 处理自定义回调
        XsBaseData dataParseInfo = new XsBaseData();
        dataParseInfo.setResponseData(supportFunction);
        dataParseInfo.setCode(SSdkCode.SUCCESS.getCode());
        // register_list must be non-null; a failure in one callback is logged and the loop
        // continues.
        for (ScaleOperation op : register_list) {
            try {
                ICallback callback = op.getCommandTypeCallback(send_cmd);
                if (callback != null) {
                    callback.onCall(dataParseInfo);
                }
            } catch (Exception e) {
                android.util.Log.e("BodyParseHandler", "Error in command callback for: " + send_cmd, e);
            }
        }
    }

    @Override
    public ReceiveCmd getCommandType() {
        return ReceiveCmd.U_BF_SUPPORT_FUNCTION;
    }

    @Override
    public void setDeviceInfo(DeviceInfo device) {
        // Replaces the device used for the version check on the next execute.
        this.mDevice = device;
    }
}
