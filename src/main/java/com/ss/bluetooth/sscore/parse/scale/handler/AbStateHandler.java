/*
 * Base for handlers whose reply carries one integer "state": the six-argument execute reads it,
 * lets the subclass process the raw JSON through the two-argument execute, then passes the state
 * to each command callback registered for send_cmd.
 */
package com.ss.bluetooth.sscore.parse.scale.handler;

import com.ss.bluetooth.callback.ICallback;
import com.ss.bluetooth.data.XsBaseData;
import com.ss.bluetooth.data.XsUserInfo;
import com.ss.bluetooth.sscore.operation.ScaleOperation;
import com.ss.bluetooth.ssenum.OpType;
import com.ss.bluetooth.ssenum.cmd.SendCmd;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class AbStateHandler implements BodyParseHandler {

    public abstract void execute(JSONObject res_json, JSONArray res_array);

    @Override
    public void execute(JSONObject res_json, JSONArray res_array,
                        List<ScaleOperation> register_list, SendCmd send_cmd, XsUserInfo user_info, OpType op_type) throws JSONException {

        if (res_json == null) return;
        // Read before the subclass hook runs; a missing key yields 0.
        int feedback = res_json.optInt("state", 0);
        // 调用客户端实现好的处理
        execute(res_json, res_array);

        if (register_list != null) {
            // The state goes in boxed as an Integer with no code set; a callback that throws is
            // not caught here and skips the callbacks after it.
            XsBaseData dataParseInfo = new XsBaseData();
            dataParseInfo.setResponseData(feedback);
            for (ScaleOperation op : register_list) {
                ICallback callback = op.getCommandTypeCallback(send_cmd);
                if (callback != null) {
                    callback.onCall(dataParseInfo);
                }
            }
        }
    }
}
