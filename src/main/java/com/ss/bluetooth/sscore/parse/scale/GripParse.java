/*
 * Turns grip-dynamometer JSON messages into SDK data and dispatches them. doParse parses the
 * message, takes the operations of the current Bluetooth context and the request that the received
 * command answers, then branches on the command. Live weight goes to the persistent CBType.weight
 * callbacks. Unit and zero replies become an SSdkCode, and user-info replies become
 * XsGripUserInfo; both complete the pending request.
 */
package com.ss.bluetooth.sscore.parse.scale;

import android.util.Log;

import com.ss.bluetooth.callback.ICallback;
import com.ss.bluetooth.data.XsBaseData;
import com.ss.bluetooth.data.XsGripTestInfo;
import com.ss.bluetooth.data.XsGripUserInfo;
import com.ss.bluetooth.sscore.EventCenter;
import com.ss.bluetooth.sscore.SdkPresenter;
import com.ss.bluetooth.sscore.blestate.BluetoothContext;
import com.ss.bluetooth.sscore.operation.ScaleOperation;
import com.ss.bluetooth.sscore.parse.CallbackSafeDispatcher;
import com.ss.bluetooth.sscore.parse.IParse;
import com.ss.bluetooth.ssenum.CBType;
import com.ss.bluetooth.ssenum.ParseType;
import com.ss.bluetooth.ssenum.SSdkCode;
import com.ss.bluetooth.ssenum.cmd.ReceiveCmd;
import com.ss.bluetooth.ssenum.cmd.SendCmd;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 手握力计
 */
public class GripParse implements IParse {
    @Override
    public void doParse(String message, ReceiveCmd cmd) {
        try {
            JSONObject jsonObject = new JSONObject(message);
            // The message is logged only after parsing succeeds, so malformed text throws before
            // it is logged.
            EventCenter.log(message);
            BluetoothContext context = SdkPresenter.getInstance().getContext();
            List<ScaleOperation> operations = context.getOperationList();
            // Computed for every message, though only the command-reply branches use it.
            SendCmd sendCmd = ReceiveCmd.mapToSend(cmd);
            switch (cmd) {
                case U_GRIP_WEIGHT:
                    XsGripTestInfo infoData = new XsGripTestInfo();
                    // Missing fields fall back to 0, false or "N/A", so a partial reading is still
                    // dispatched instead of rejected.
                    infoData.gram = jsonObject.optInt("gram", 0);
                    infoData.maxGram = jsonObject.optInt("maxGram", 0);
                    infoData.value = jsonObject.optInt("value", 0);
                    infoData.maxValue = jsonObject.optInt("maxValue", 0);
                    infoData.display = jsonObject.optString("display", "N/A");
                    infoData.maxDisplay = jsonObject.optString("maxDisplay", "N/A");
                    infoData.unit = jsonObject.optInt("unit", 0);
                    infoData.overload = jsonObject.optBoolean("overload", false);
                    infoData.stable = jsonObject.optBoolean("stable", false);
                    infoData.sequence = jsonObject.optInt("sequence", 0);
                    CallbackSafeDispatcher.dispatchPersistence(operations, CBType.weight, infoData, "GripParse", cmd);
                    break;
                case U_GRIP_CHANGE_UNIT_RESULT:
                case U_GRIP_ZERO_RESULT:
                    // Unit and zero replies read "result" with different rules; for example, a
                    // number 2 counts as success for zero but as failure for a unit change.
                    boolean success = cmd == ReceiveCmd.U_GRIP_CHANGE_UNIT_RESULT
                            ? parseGripChangeUnitResult(jsonObject)
                            : parseResultFlag(jsonObject);
                    SSdkCode commandCode;
                    // Failure codes differ by command: GRIP_UNIT_UNSUPPORTED for unit change and
                    // GRIP_ZERO_UNSUPPORTED for zeroing.
                    if (success) {
                        commandCode = SSdkCode.SUCCESS;
                    } else if (cmd == ReceiveCmd.U_GRIP_CHANGE_UNIT_RESULT) {
                        commandCode = SSdkCode.GRIP_UNIT_UNSUPPORTED;
                        Log.w("GripParse", "GRIP_CHANGE_UNIT_RESULT firmware rejected! rawJson=" + jsonObject + ", parsedResult=" + success + " → code=" + commandCode.getCode());
                    } else {
                        commandCode = SSdkCode.GRIP_ZERO_UNSUPPORTED;
                    }
                    CallbackSafeDispatcher.dispatchCommand(operations, sendCmd, commandCode, "GripParse", cmd);
                    break;
                case U_GRIP_USER_INFO_RESULT:
                    XsGripUserInfo gripUserInfo = new XsGripUserInfo();
                    // User info is accepted either nested under "uInfo" or at the top level.
                    // getJSONObject throws if "uInfo" is present but not an object, which ends in
                    // the RuntimeException below.
                    jsonObject = jsonObject.has("uInfo") ? jsonObject.getJSONObject("uInfo") : jsonObject;
                    gripUserInfo.age = jsonObject.optInt("age", 0);
                    gripUserInfo.sex = jsonObject.optInt("sex", 0);
                    XsBaseData<XsGripUserInfo> userInfoData = new XsBaseData<>();
                    // Always SUCCESS; a missing age or sex is sent as 0 with no error.
                    userInfoData.setCode(SSdkCode.SUCCESS.getCode());
                    userInfoData.setResponseData(gripUserInfo);
                    CallbackSafeDispatcher.dispatchCommand(operations, sendCmd, userInfoData, "GripParse", cmd);
                    break;
                // Other commands are parsed and logged but otherwise ignored.
                default:
                    break;
            }

        } catch (JSONException e) {
            // Malformed JSON becomes an unchecked exception thrown to the caller of doParse.
            throw new RuntimeException(e);
        }
    }


    @Override
    public void doParse(String message, ICallback callback) {

    }

    @Override
    public ParseType getType() {
        return ParseType.scaleGrip;
    }

    /**
     * Lenient flag. True for Boolean true, for any number whose int value is non-zero (2 or -1;
     * 0.5 truncates to 0 and is false), and for "1" or case-insensitive "true" after trimming.
     * Null, a missing key or any other type is false.
     */
    private boolean parseResultFlag(JSONObject jsonObject) {
        Object value = jsonObject.opt("result");
        if (value instanceof Boolean) {
            return (Boolean) value;
        }
        if (value instanceof Number) {
            return ((Number) value).intValue() != 0;
        }
        if (value instanceof String) {
            String text = ((String) value).trim();
            return "1".equals(text) || "true".equalsIgnoreCase(text);
        }
        return false;
    }

    /**
     * Stricter on numbers: only an int value of 1 succeeds, so 2 or -1 fail here where
     * parseResultFlag accepts them, and 1.9 truncates to 1 and succeeds. Strings give the same
     * outcome as parseResultFlag.
     */
    private boolean parseGripChangeUnitResult(JSONObject jsonObject) {
        Object value = jsonObject.opt("result");
        if (value instanceof Boolean) {
            return (Boolean) value;
        }
        if (value instanceof Number) {
            return ((Number) value).intValue() == 1;
        }
        if (value instanceof String) {
            String text = ((String) value).trim();
            if ("1".equals(text)) {
                return true;
            }
            if ("0".equals(text)) {
                return false;
            }
            return "true".equalsIgnoreCase(text);
        }
        return false;
    }
}
