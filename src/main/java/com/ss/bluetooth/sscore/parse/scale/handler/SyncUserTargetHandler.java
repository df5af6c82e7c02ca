/*
 * Converts a user-target reply into XsBodyTargetInfo, scaling the raw numbers to decimals, and
 * delivers it to command callbacks for send_cmd with a result code derived from the reply's state.
 * Missing keys default to zero throughout.
 */
package com.ss.bluetooth.sscore.parse.scale.handler;

import android.util.Log;

import com.ss.bluetooth.callback.ICallback;
import com.ss.bluetooth.data.XsBaseData;
import com.ss.bluetooth.data.XsBodyTargetInfo;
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
 * 同步用户目标处理器
 */
public class SyncUserTargetHandler   extends AbstractBodyParseHandler {

    @Override
    public ReceiveCmd getCommandType()  {
        return ReceiveCmd.U_BF_SYNC_USER_TARGET;
    }
    @Override
    public void execute(JSONObject res_json, JSONArray res_array,
                                List<ScaleOperation> register_list, SendCmd send_cmd,
                                XsUserInfo user_info, OpType op_type) throws JSONException {
        // 检查必要参数
        if (res_json == null) {
            android.util.Log.e("BodyParseHandler", "JSONObject is null in SyncUserTargetHandler");
            return;
        }

        // state is not copied to the target object; it only decides the wrapper's code below.
        int state = res_json.optInt("state", 0);
        int pin = res_json.optInt("pin", 0);
        long startTime = res_json.optLong("startTime", 0);
        long endTime = res_json.optLong("endTime", 0);
        double originalWeight = res_json.optDouble("originalWeight", 0.0);
        double targetWeight = res_json.optDouble("targetWeight", 0.0);
        long weightTime = res_json.optLong("weightTime", 0);
        double weightStatus = res_json.optDouble("weightStatus", 0.0);
        double originalFat = res_json.optDouble("originalFat", 0.0);
        double targetFat = res_json.optDouble("targetFat", 0.0);
        long fatTime = res_json.optLong("fatTime", 0);
        double fatStatus = res_json.optDouble("fatStatus", 0.0);

        // 创建XsBodyTargetInfo对象
        XsBodyTargetInfo targetInfo = new XsBodyTargetInfo();
        targetInfo.setPin(pin);
        targetInfo.setStartTime(startTime);
        targetInfo.setEndTime(endTime);
        // Weight fields are divided by 100 and fat fields by 10: an originalWeight of 6550 becomes
        // 65.5 and a targetFat of 235 becomes 23.5. Times and pin are copied unchanged.
        targetInfo.setOriginalWeight((float) (originalWeight / 100.0));
        targetInfo.setTargetWeight((float) (targetWeight / 100.0));
        targetInfo.setWeightTime(weightTime);
        // weightStatus uses the weight divisor of 100, while fatStatus below uses the fat divisor
        // of 10.
        targetInfo.setWeightStatus((float) (weightStatus / 100.0));
        targetInfo.setOriginalFat((float) (originalFat / 10.0));
        targetInfo.setTargetFat((float) (targetFat / 10.0));
        targetInfo.setFatTime(fatTime);
        targetInfo.setFatStatus((float) (fatStatus / 10.0));

        // 处理自定义回调
        if (register_list != null) {
            XsBaseData dataParseInfo = new XsBaseData();
            dataParseInfo.setResponseData(targetInfo);
            // Inverted mapping: state 1 gives code 0, while 0 (also the missing-key default) or
            // any other value gives code 1.
            dataParseInfo.setCode(state == 1 ? 0 : 1);
            for (ScaleOperation op : register_list) {
               // Unlike the other command loops in these handlers, a throwing callback is not
               // caught here, so it ends the loop and leaves execute.
               ICallback callback =  op.getCommandTypeCallback(send_cmd);
                if (callback != null) {
                    // 回调处理
                    callback.onCall(dataParseInfo);
                }
            }
        }
    }

}
