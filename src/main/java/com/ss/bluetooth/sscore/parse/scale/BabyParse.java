/*
 * Handles JSON messages from a baby scale and routes each one by its ReceiveCmd to callbacks on
 * the context's ScaleOperations. Live weight readings go through CallbackSafeDispatcher to weight
 * persistence callbacks. History records go to D_BB_HISTORY_SYNC command callbacks. Option
 * acknowledgements and feature flags are answered with reply and then forwarded. optMap turns the
 * numeric "opt" field into the SendCmd whose callbacks are told. Unparseable JSON is rethrown as a
 * RuntimeException.
 */
package com.ss.bluetooth.sscore.parse.scale;

import com.ss.bluetooth.callback.ICallback;
import com.ss.bluetooth.data.XsBabyFuncInfo;
import com.ss.bluetooth.data.XsBabyHistoryTestInfo;
import com.ss.bluetooth.data.XsBabyTestInfo;
import com.ss.bluetooth.data.XsBaseData;
import com.ss.bluetooth.data.XsBodyFatTestInfo;
import com.ss.bluetooth.data.XsUserInfo;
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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class BabyParse implements IParse {
    /**
     * Option codes 0x01 to 0x05 map to baby-scale commands. An "opt" value missing from this map
     * is ignored by U_BB_OPTION_RESPONSE.
     */
    public static HashMap<Integer, SendCmd> optMap = new HashMap<>();
    static {
        optMap.put(0x01, SendCmd.D_BB_HISTORY_SYNC);
        optMap.put(0x02, SendCmd.D_BB_CHANGE_UNIT);
        optMap.put(0x03, SendCmd.D_BB_CHANGE_USER);
        optMap.put(0x04, SendCmd.D_BB_SYNC_DATE);
        optMap.put(0x05, SendCmd.D_BB_WEIGHT_HOLD);
    }

    private List<XsUserInfo> tempUsers = new ArrayList<>();
    private List<XsBodyFatTestInfo> tempHistory = new ArrayList<>();

    @Override
    public void doParse(String message, ReceiveCmd cmd) {
        try {
            // A malformed message throws JSONException here, before any callback runs.
            JSONObject obj = new JSONObject(message);
            BluetoothContext ctx = SdkPresenter.getInstance().getContext();
            List<ScaleOperation> operationList = ctx.getOperationList();
            switch (cmd) {
                case U_BB_WEIGHT:
                    XsBabyTestInfo babyTestInfo = new XsBabyTestInfo();
                    // Missing keys fall back to defaults: gram 0, display "N/A", unit 0, flags
                    // false, and pin and height -1.
                    babyTestInfo.gram = obj.optDouble("gram", 0);
                    babyTestInfo.display = obj.optString("display", "N/A");
                    babyTestInfo.unit = obj.optInt("unit", 0);
                    babyTestInfo.overload = obj.optBoolean("overload", false);
                    babyTestInfo.stable = obj.optBoolean("stable", false);
                    babyTestInfo.userId = obj.optInt("pin", -1);
                    babyTestInfo.height = obj.optInt("height", -1);
                    XsBaseData babyTestData = new XsBaseData();
                    babyTestData.setResponseData(babyTestInfo);
                    // Weight is the one case that checks for a null or empty operation list. It
                    // delivers through the dispatcher, keyed by persistence type weight.
                    if (operationList != null && !operationList.isEmpty()) {
                        CallbackSafeDispatcher.dispatchPersistence(operationList, CBType.weight, babyTestData, "BabyParse", cmd);
                    }
                    break;
                case U_BB_WEIGHT_HISTORY:
                    double gram = obj.optDouble("gram", 0.0);
                    int height = obj.optInt("height", 0);
                    int pin = obj.optInt("pin", -1);
                    String date = obj.optString("date", "");
                    int sn = obj.optInt("sn", 0);
                    int total = obj.optInt("total", 0);

                    // The history record carries only date, gram and height.
                    XsBabyHistoryTestInfo xsBabyHistoryTestInfo = new XsBabyHistoryTestInfo();
                    xsBabyHistoryTestInfo.date = date;
                    xsBabyHistoryTestInfo.gram = gram;
                    xsBabyHistoryTestInfo.height = height;

                    XsBaseData historyTestData = new XsBaseData();
                    historyTestData.setResponseData(xsBabyHistoryTestInfo);

                    // Each record arrives in its own message, so a history sync calls these
                    // callbacks once per record.
                    for (ScaleOperation operation : operationList) {
                        ICallback callback = operation.getCommandTypeCallback(SendCmd.D_BB_HISTORY_SYNC);
                        if (callback != null) {
                            callback.onCall(historyTestData);
                        }
                    }
                    break;
                case U_BB_OPTION_RESPONSE:
                    int opt = obj.optInt("opt", 0);
                    // For example, opt 0x02 replies D_BB_CHANGE_UNIT and then passes SUCCESS to
                    // every D_BB_CHANGE_UNIT callback.
                    if (optMap.containsKey(opt)) {
                        SdkPresenter.getInstance().reply(optMap.get(opt));// 回复接收
                        XsBaseData data = new XsBaseData();
                        data.setResponseData(SSdkCode.SUCCESS);
                        // For opt 0x01 the scale still gets a reply, but SUCCESS is withheld. The
                        // D_BB_HISTORY_SYNC callbacks instead receive the records from
                        // U_BB_WEIGHT_HISTORY.
                        if (optMap.get(opt) != SendCmd.D_BB_HISTORY_SYNC) {
                            for (ScaleOperation operation : operationList) {
                                ICallback callback = operation.getCommandTypeCallback(optMap.get(opt));
                                if (callback != null) {
                                    callback.onCall(data);
                                }
                            }
                        }

                    }
                    break;
                case U_BB_SUPPORT_FUNC:
                    // The reply is sent before the flags are read, so the scale is acknowledged
                    // whatever the payload holds.
                    SdkPresenter.getInstance().reply(SendCmd.D_BB_SUPPORT_FUNC);
                    boolean adult = obj.optBoolean("adult", false);
                    boolean autoLock = obj.optBoolean("autolock", false);
                    boolean synctime = obj.optBoolean("synctime", false);
                    boolean syncdata = obj.optBoolean("syncdata", false);
                    boolean height1 = obj.optBoolean("height", false);
                    boolean history = obj.optBoolean("history", false);
                    boolean user = obj.optBoolean("user", false);
                    boolean unit = obj.optBoolean("unit", false);
                    // The constructor order differs from the read order above: adult, autolock,
                    // syncdata, user, height, history, unit, synctime. Keep this order if either
                    // side changes.
                    XsBabyFuncInfo xsBabyFuncInfo = new XsBabyFuncInfo(adult, autoLock, syncdata, user, height1, history,
                            unit, synctime);
                    XsBaseData listData = new XsBaseData();
                    listData.setResponseData(xsBabyFuncInfo);
                    for (ScaleOperation operation : operationList) {
                        ICallback callback = operation.getCommandTypeCallback(SendCmd.D_BB_SUPPORT_FUNC);
                        if (callback != null) {
                            callback.onCall(listData);
                        }
                    }
                    break;
            }

        } catch (JSONException e) {
            // Parse failures are rethrown unchecked to the caller of doParse.
            throw new RuntimeException(e);
        }
    }

    /**
     * This parser works only through the ReceiveCmd overload, so this overload does nothing.
     */
    @Override
    public void doParse(String message, ICallback cb) {

    }

    @Override
    public ParseType getType() {
        return ParseType.scaleBaby;
    }


}
