/*
 * Turns a function-state reply into an XsFunctionState of nine flags and delivers it, wrapped in
 * XsBaseData, to each command callback registered for send_cmd. The user info and op type are not
 * read.
 */
package com.ss.bluetooth.sscore.parse.scale.handler;

import android.util.Log;

import com.ss.bluetooth.callback.ICallback;
import com.ss.bluetooth.data.XsBaseData;
import com.ss.bluetooth.data.XsFunctionState;
import com.ss.bluetooth.data.XsUserInfo;
import com.ss.bluetooth.sscore.operation.ScaleOperation;
import com.ss.bluetooth.ssenum.OpType;
import com.ss.bluetooth.ssenum.cmd.ReceiveCmd;
import com.ss.bluetooth.ssenum.cmd.SendCmd;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 功能状态处理器
 */
public class FunctionStateHandler  extends AbstractBodyParseHandler {

    @Override
    public void execute(JSONObject res_json, JSONArray res_array,
                        List<ScaleOperation> register_list, SendCmd send_cmd,
                        XsUserInfo user_info, OpType op_type) throws JSONException {
        // 检查必要参数
        if (res_json == null) {
            android.util.Log.e("BodyParseHandler", "JSONObject is null in FunctionStateHandler");
            return;
        }

        // Any flag missing from the JSON, or not convertible to a boolean, reads as false, so a
        // partial reply still builds a full state object.
        boolean heartRate = res_json.optBoolean("heartRate", false);
        boolean baby = res_json.optBoolean("baby", false);
        boolean balance = res_json.optBoolean("balance", false);
        boolean wakeUp = res_json.optBoolean("wakeUp", false);
        boolean voiceSet = res_json.optBoolean("voiceSet", false);
        boolean pregnant = res_json.optBoolean("pregnant", false);
        boolean smallWeight = res_json.optBoolean("smallWeight", false);
        boolean onlyWeight = res_json.optBoolean("onlyWeight", false);
        boolean pet = res_json.optBoolean("pet", false);

        // Argument order must match the XsFunctionState constructor; all nine flags share one
        // type, so a swap would still compile.
        XsFunctionState functionState = new XsFunctionState(
                heartRate, baby, balance, wakeUp, voiceSet, pregnant, smallWeight, onlyWeight, pet);

        // 处理自定义回调
        XsBaseData dataParseInfo = new XsBaseData();
        dataParseInfo.setResponseData(functionState);
        // register_list must be non-null here; each callback runs in its own try, so one failure
        // is logged without stopping the others.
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
        // Identifies the function-state reply; the registry maps this command to this handler.
        return ReceiveCmd.U_BF_FUNCTION_STATE;
    }
}
