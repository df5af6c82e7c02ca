/*
 * Handles JSON messages from a kitchen scale, logging each one and routing it by ReceiveCmd to
 * callbacks on the context's ScaleOperations. ReceiveCmd.mapToSend gives the paired SendCmd, which
 * is used both to reply to the scale and to pick the command callbacks. Weight readings go to
 * weight persistence callbacks as a bare XsKitchenTestInfo. Supported units go out as an int array
 * inside XsBaseData. Unit-change and zero results are delivered as an SSdkCode. Unparseable JSON
 * is rethrown as a RuntimeException.
 */
package com.ss.bluetooth.sscore.parse.scale;

import com.ss.bluetooth.callback.ICallback;
import com.ss.bluetooth.data.XsBaseData;
import com.ss.bluetooth.data.XsBodyFatTestInfo;
import com.ss.bluetooth.data.XsKitchenTestInfo;
import com.ss.bluetooth.data.XsUserInfo;
import com.ss.bluetooth.sscore.EventCenter;
import com.ss.bluetooth.sscore.SdkPresenter;
import com.ss.bluetooth.sscore.blestate.BluetoothContext;
import com.ss.bluetooth.sscore.operation.ScaleOperation;
import com.ss.bluetooth.sscore.parse.IParse;
import com.ss.bluetooth.ssenum.CBType;
import com.ss.bluetooth.ssenum.ParseType;
import com.ss.bluetooth.ssenum.SSdkCode;
import com.ss.bluetooth.ssenum.cmd.ReceiveCmd;
import com.ss.bluetooth.ssenum.cmd.SendCmd;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class KitchenParse implements IParse {

    private List<XsUserInfo> tempUsers = new ArrayList<>();
    private List<XsBodyFatTestInfo> tempHistory = new ArrayList<>();

    /**
     * This starts as WEIGHT_MEASURING and becomes SUCCESS on the first supported-units message,
     * then stays that way. That message is the only one that reads it.
     */
    private int code = SSdkCode.WEIGHT_MEASURING.getCode();

    @Override
    public void doParse(String message, ReceiveCmd cmd) {
        try {
            JSONObject obj = new JSONObject(message);
            EventCenter.log(message);
            BluetoothContext ctx = SdkPresenter.getInstance().getContext();
            List<ScaleOperation> operationList = ctx.getOperationList();
            // This is computed once per message. A null result means no reply is sent in the cases
            // that reply.
            SendCmd sendCmd = ReceiveCmd.mapToSend(cmd);
            switch (cmd) {
                case U_KC_WEIGHT:
                    XsKitchenTestInfo result = new XsKitchenTestInfo();
                    result.gram = obj.optDouble("gram", 0);
                    result.display = obj.optString("display", "N/A");
                    result.unit = obj.optInt("unit", 0);
                    result.overload = obj.optBoolean("overload", false);
                    result.stable = obj.optBoolean("stable", false);
                    if (!operationList.isEmpty()) {
                        for (ScaleOperation operation : operationList) {
                            if (operation != null) {
                                ICallback typeCallback = operation.getPersistenceTypeCallback(CBType.weight);
                                if (typeCallback != null) {
                                    // Unlike the other cases, the reading is not wrapped in
                                    // XsBaseData, so callbacks receive the XsKitchenTestInfo
                                    // itself.
                                    typeCallback.onCall(result);
                                }
                            }
                        }
                    }
                    break;
                case U_KC_SUPPORT_UNIT:
                    if (sendCmd != null) {
                        SdkPresenter.getInstance().reply(sendCmd);
                    }
                    code = SSdkCode.SUCCESS.getCode();
                    XsBaseData data = new XsBaseData();
                    JSONArray ja = obj.optJSONArray("units");
                    // A missing "units" array gives an empty result. For example, [0,1,3] becomes
                    // int[]{0,1,3}, and a non-numeric entry becomes 0.
                    int[] units = new int[ja == null ? 0 : ja.length()];
                    for (int i = 0; i < units.length; i++) {
                        units[i] = ja.optInt(i, 0);
                    }
                    // The code is set before the units, so callbacks see both on the same
                    // XsBaseData.
                    data.setCode(code);
                    data.setResponseData(units);
                    if (!operationList.isEmpty()) {
                        for (ScaleOperation operation : operationList) {
                            if (operation != null) {
                                ICallback callback = operation.getCommandTypeCallback(sendCmd);
                                if (callback != null) {
                                    callback.onCall(data);
                                }
                            }
                        }
                    }
                    break;
                case U_KC_CHANGE_UNIT_RESULT:
                case U_KC_ZERO_RESULT:
                    if (sendCmd != null) {
                        SdkPresenter.getInstance().reply(sendCmd);
                    }
                    // optBoolean defaults to false, so a message without "result" is treated as a
                    // failure.
                    boolean result1 = obj.optBoolean("result");
                    SSdkCode ssSdkCode = SSdkCode.SUCCESS;
                    if (!result1) {
                        // A failed unit change maps to UNIT_UNSUPPORTED and a failed zero to
                        // TARE_UNSUPPORTED. The callbacks receive the code itself.
                        if (cmd == ReceiveCmd.U_KC_CHANGE_UNIT_RESULT) {
                            ssSdkCode = SSdkCode.KITCHEN_SCALE_UNIT_UNSUPPORTED;
                        } else {
                            ssSdkCode = SSdkCode.KITCHEN_SCALE_TARE_UNSUPPORTED;
                        }
                    }

                    if (!operationList.isEmpty()) {
                        for (ScaleOperation operation : operationList) {
                            if (operation != null) {
                                // Unit change and zero each look up callbacks under their own
                                // mapped SendCmd, so one handler serves both.
                                ICallback callback = operation.getCommandTypeCallback(sendCmd);
                                if (callback != null) {
                                    callback.onCall(ssSdkCode);
                                }
                            }
                        }
                    }

                    break;
            }

        } catch (JSONException e) {
            // Parse failures are rethrown unchecked to the caller of doParse.
            throw new RuntimeException(e);
        }
    }

    @Override
    public ParseType getType() {
        return ParseType.scaleKitchen;
    }

    /**
     * Kitchen messages are handled only through the ReceiveCmd overload, so this overload does
     * nothing.
     */
    @Override
    public void doParse(String message, ICallback cb) {

    }

}
