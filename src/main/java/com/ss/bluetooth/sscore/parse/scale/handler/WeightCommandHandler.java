/*
 * Turns decoded weight frames from the scale into test-info objects and delivers them through the
 * inherited weight callback, stamping each with the current status code held in the shared state
 * field. Eight-electrode operations only forward a temporary weight, while other scales may
 * compute body composition from resistance, map device error codes to status, and route readings
 * to history. Two timers on the injected Handler decide late outcomes: a 6 s broadcast timeout and
 * a 30 s countdown for weight-only four-electrode readings. The handler, device info and listener
 * are injected by setters; device info must be set before a stable reading with resistance or a
 * nonzero pin arrives, since it is read without a null check.
 */
package com.ss.bluetooth.sscore.parse.scale.handler;

import android.os.Handler;
import android.util.Log;

import com.ss.bluetooth.data.IData;
import com.ss.bluetooth.data.XsBodyFatProTestInfo;
import com.ss.bluetooth.data.XsBodyFatTestInfo;
import com.ss.bluetooth.data.XsBodyInfo;
import com.ss.bluetooth.data.XsBodyStandarInfo;
import com.ss.bluetooth.data.XsUserInfo;
import com.ss.bluetooth.sscore.SdkPresenter;
import com.ss.bluetooth.sscore.operation.ScaleOperation;
import com.ss.bluetooth.ssenum.CBType;
import com.ss.bluetooth.ssenum.OpType;
import com.ss.bluetooth.ssenum.ProductType;
import com.ss.bluetooth.ssenum.SSdkCode;
import com.ss.bluetooth.ssenum.cmd.ReceiveCmd;
import com.ss.bluetooth.ssenum.cmd.SendCmd;
import com.ss.bluetooth.utils.FormulasHelper;
import com.xshq.sdk.model.DeviceInfo;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds per-connection mutable state (timers, last weight, status), so one instance serves one
 * measurement stream at a time.
 */
public class WeightCommandHandler extends AbstractBodyParseHandler {
    private static final String TAG = "WeightCommandHandler";
    private Handler mCountDownHandler;
    private Runnable broadcastRun;
    private Runnable bleFatRun;
    private XsBodyFatTestInfo xsBodyFatTestInfo;
    /**
     * Status code copied onto every object delivered by invokeWeightCallback; branches overwrite
     * it before delivering, so its value depends on which path the frame took.
     */
    private int state = SSdkCode.WEIGHT_MEASURING.getCode();
    private DeviceInfo deviceInfo;
    /**
     * Maps a pin to the time in milliseconds when a hand error was last reported for it; accessed
     * only inside a block synchronized on the map itself.
     */
    private Map<Integer, Long> spBodyfatRecord = new HashMap<>();
    private BodyParseHandler.RunnableUpdateListener runnableUpdateListener;

    @Override
    public void execute(JSONObject jsonObject, JSONArray jsonArray, List<ScaleOperation> scaleOperationInfoList, SendCmd currentCmd, XsUserInfo userInfo, OpType currentOp) throws JSONException {
        if (jsonObject == null) {
            Log.e(TAG, "JSONObject is null");
            return;
        }
        // Only the history-sync command marks the frame as history up front; a nonzero diffTime
        // can also do so later.
        boolean isReadHistoryData = currentCmd == SendCmd.D_BF_HISTORY_SYNC;
        parseU_BF_WEIGHT(jsonObject, isReadHistoryData, scaleOperationInfoList, currentOp, currentCmd, userInfo);
    }

    @Override
    public ReceiveCmd getCommandType() {
        return ReceiveCmd.U_BF_WEIGHT;
    }

    private void parseU_BF_WEIGHT(JSONObject jsonObj, boolean isReadHistoryData, List<ScaleOperation> scaleOperationInfoList, OpType currentOp, SendCmd currentCmd, XsUserInfo userInfo) {

        double gram = jsonObj.optDouble("gram", 0);
        String display = jsonObj.optString("display", "");
        int unit = jsonObj.optInt("unit", 0);
        boolean overload = jsonObj.optBoolean("overload", false);
        boolean stable = jsonObj.optBoolean("stable", false);
        int resistance = jsonObj.optInt("resistance", 0);
        // A missing sn reads as -1, which selects the weight-only branch further down.
        int sn = jsonObj.optInt("sn", -1);
        int div = jsonObj.optInt("div", 0);
        int small = jsonObj.optInt("small", 0);
        int pin = jsonObj.optInt("pin", 0);
        int bhBodyFatRate = jsonObj.optInt("bhBodyFatRate", 0);
        int bhWaterRate = jsonObj.optInt("bhWaterRate", 0);
        int bhMuscleRate = jsonObj.optInt("bhMuscleRate", 0);
        int bhBoneRate = jsonObj.optInt("bhBoneRate", 0);
        int bhBMR = jsonObj.optInt("bhBMR", 0);
        int diffTime = jsonObj.optInt("diffTime", 0);
        int heartRate = jsonObj.optInt("heartRate", 0);
        int errorCode = jsonObj.optInt("errorCode", 0);
        int step = jsonObj.optInt("step", 0);
        //怀孕标志
        int pregnant = jsonObj.optInt("pregnant", 0);
        // 只有重量
        int onlyWeight = jsonObj.optInt("onlyWeight", 0);
        // pro 八电极
        if (currentOp == OpType.op_body_ble_eight) {
            // Reset per frame so a result status from an earlier frame is not stamped onto this
            // temporary weight.
            state = SSdkCode.WEIGHT_MEASURING.getCode();
            if (isDisplayInvalid(display, jsonObj)) {
                return;
            }
            XsBodyFatProTestInfo proTestInfo = new XsBodyFatProTestInfo();
            proTestInfo.setGram(gram);
            proTestInfo.setDiv(div);
            proTestInfo.setDisplay(display);
            proTestInfo.setUnit(unit);
            proTestInfo.setPregnant(pregnant);
            proTestInfo.setOnlyWeight(onlyWeight);
            proTestInfo.setOverload(overload);
            proTestInfo.setSmall(small);
            proTestInfo.setStable(stable);
            proTestInfo.setDiffTime(diffTime);
            // The eight-electrode path ends with this temporary callback; it computes nothing,
            // starts no timer and sends no history.
            invokeWeightCallback(scaleOperationInfoList, CBType.tempWeight, null, proTestInfo);
        } else {
            // 八电极以外的称
            xsBodyFatTestInfo = new XsBodyFatTestInfo();
            // With sn equal to 0xFF the frame carries no reading and the empty info object is
            // forwarded as history data straight away.
            if (sn == 0xFF) {
                sendHistoryData(scaleOperationInfoList, currentCmd, xsBodyFatTestInfo);
                return;
            }
            if (isDisplayInvalid(display, jsonObj)) {
                return;
            }
            xsBodyFatTestInfo.setGram(gram);
            xsBodyFatTestInfo.setUserId(pin);
            xsBodyFatTestInfo.setDiv(div);
            xsBodyFatTestInfo.setDisplay(display);
            xsBodyFatTestInfo.setUnit(unit);
            xsBodyFatTestInfo.setPregnant(pregnant);
            xsBodyFatTestInfo.setOnlyWeight(onlyWeight);
            xsBodyFatTestInfo.setOverload(overload);
            xsBodyFatTestInfo.setStable(stable);
            xsBodyFatTestInfo.setDiffTime(diffTime);
            xsBodyFatTestInfo.setStep(step);
            xsBodyFatTestInfo.setSmall(small);
            XsBodyInfo xsBodyInfo = new XsBodyInfo();
            xsBodyFatTestInfo.setBodyInfo(xsBodyInfo);
            XsBodyStandarInfo xsBodyStandarInfo = new XsBodyStandarInfo();
            xsBodyFatTestInfo.setBodyStandard(xsBodyStandarInfo);
            // 以下是计算体脂等信息的
            if (currentOp == OpType.op_body_brocast) {
                // Only broadcast operations arm or clear the 6 s timeout.
                broadcastOverTime(stable, gram, scaleOperationInfoList);
            }
            // A timestamped frame is treated as history: the result callback below is skipped and
            // the data goes out through sendHistoryData instead.
            if (diffTime != 0) {
                isReadHistoryData = true;
            }
            // Parsed as (resistance > 0 && stable) || (stable && pin != 0); e.g. stable with
            // resistance 0 and pin 3 still enters, while an unstable frame never does.
            if (resistance > 0 && stable || stable && pin != 0) {
                if (userInfo == null) {
                    handleUserInfoNull(scaleOperationInfoList, currentCmd, isReadHistoryData, xsBodyFatTestInfo);
                    return;
                }
                // Grams become kilograms, e.g. 65300 gives 65.3, before the formula runs.
                userInfo.setWeight((float) (gram / 1000));
                // The formula's return value becomes the status, which mapErrorCodeToState may
                // then override.
                state = FormulasHelper.instance.getFourResult(userInfo, xsBodyInfo, deviceInfo.getXsId(), resistance, 0, heartRate, 0, true);
                // 获取体型
                FormulasHelper.instance.getStandardFourEleAlgDecode(xsBodyStandarInfo, 0, getInfo(userInfo), userInfo.getAlgVersion());
                mapErrorCodeToState(errorCode, pin);
                populateBodyInfo(xsBodyInfo, bhBodyFatRate, bhWaterRate, bhMuscleRate, bhBoneRate, bhBMR, heartRate, resistance);
                if (!isReadHistoryData) {
                    invokeWeightCallback(scaleOperationInfoList, CBType.resultWeight, null, xsBodyFatTestInfo);
                }
            } else if (sn == -1) {
                handleWeightOnlyMeasurements(currentOp, gram, stable, scaleOperationInfoList, xsBodyFatTestInfo);
            } else {
                cancelTimerTask();
            }
            // Reached after the result branch too, so a history frame with a computed result is
            // delivered once, via the history command.
            if (isReadHistoryData || diffTime != 0) {
                sendHistoryData(scaleOperationInfoList, currentCmd, xsBodyFatTestInfo);
            }
        }
        // Updated only when the method runs to the end; early returns leave the previous value for
        // the next comparison.
        lastGramValue = gram;
    }

    private void mapErrorCodeToState(int errorCode, int pin) {
        // Nonzero device error codes replace the formula status; 0 keeps it, and codes outside 0
        // to 7 map to the unknown failure.
        switch (errorCode) {
            case 1:
                state = SSdkCode.BODY_FAT_MEASUREMENT_FAILED_ERR.getCode();
                break;
            case 2:
                state = SSdkCode.BODY_FAT_MEASUREMENT_FAILED_HAND.getCode();
                break;
            case 3:
                state = SSdkCode.BODY_FAT_MEASUREMENT_FAILED_FOOT.getCode();
                break;
            case 4:
                state = SSdkCode.BODY_FAT_MEASUREMENT_FAILED_HAND_FOOT.getCode();
                break;
            case 5:
                state = SSdkCode.BODY_FAT_MEASUREMENT_FAILED_ALL_ZERO.getCode();
                break;
            case 6:
                state = SSdkCode.SP_BODY_FAT_MEASUREMENT_HAND_ERROR.getCode();
                break;
            case 7:
                state = SSdkCode.SP_BODY_FAT_WEIGHT_ERROR.getCode();
                break;
            case 0:
                break;
            default:
                state = SSdkCode.BODY_FAT_MEASUREMENT_FAILED_UNKNOWN.getCode();
        }
        // Throttles the hand error per pin: the first occurrence is reported, repeats within five
        // minutes are turned into SUCCESS.
        if (state == SSdkCode.SP_BODY_FAT_MEASUREMENT_HAND_ERROR.getCode()) {
            synchronized (spBodyfatRecord) {
                Long t = spBodyfatRecord.get(pin);
                if (t == null) {
                    t = 0L;
                }
                // 5 * 60000 is 300000 ms; with no record t is 0, so the first error always passes
                // and records the time.
                if (System.currentTimeMillis() - t > 5 * 60000) {
                    spBodyfatRecord.put(pin, System.currentTimeMillis());
                } else {
                    state = SSdkCode.SUCCESS.getCode();
                }
            }
        }

        // For this product type the status is forced to SUCCESS whatever the error code produced.
        if (deviceInfo.getProductType() == ProductType.BODYBLEWEIGHT.getValue()) {
            state = SSdkCode.SUCCESS.getCode(); // 无体脂、阻尼数据则置为成功状态
        }
    }

    private void populateBodyInfo(XsBodyInfo xsBodyInfo, int bhBodyFatRate, int bhWaterRate, int bhMuscleRate, int bhBoneRate, int bhBMR, int heartRate, int resistance) {
        // Device values arrive in tenths, e.g. 235 becomes 23.5; zero or negative values leave the
        // existing field untouched.
        if (bhBodyFatRate > 0) {
            xsBodyInfo.bhBodyFatRate = bhBodyFatRate / 10f;
        }
        if (bhWaterRate > 0) {
            xsBodyInfo.bhWaterRate = bhWaterRate / 10f;
        }
        if (bhMuscleRate > 0) {
            xsBodyInfo.bhMuscleRate = bhMuscleRate / 10f;
        }
        if (bhBoneRate > 0) {
            xsBodyInfo.bhBoneRate = bhBoneRate / 10f;
        }
        if (bhBMR > 0) {
            // If the value lies within 8 of the already computed bhAMR (e.g. 1500 vs 1505) it
            // replaces bhAMR; otherwise it is stored as bhBMR.
            if (Math.abs(xsBodyInfo.bhAMR - bhBMR) <= 8) {
                xsBodyInfo.bhAMR = bhBMR;
            } else {
                xsBodyInfo.bhBMR = bhBMR;
            }
        }
        xsBodyInfo.heartRate = heartRate;
        xsBodyInfo.resistance = resistance;
    }

    @Override
    public void invokeWeightCallback(List<ScaleOperation> scaleOperationInfoList, CBType cbType, SendCmd currentCmd, IData xsBodyFatTestInfo) {
        if (xsBodyFatTestInfo == null) {
            Log.e(TAG, "Data is null in invokeWeightCallback");
            return;
        }
        // A final result ends any pending timeout or countdown, which also resets lastGramValue.
        if (cbType == CBType.resultWeight) {
            cancelTimerTask();
        }
        if (currentCmd == SendCmd.D_BF_HISTORY_SYNC) {
            int diffTime = 0;
            if (xsBodyFatTestInfo instanceof XsBodyFatProTestInfo) {
                diffTime = ((XsBodyFatProTestInfo) xsBodyFatTestInfo).getDiffTime();
            } else if (xsBodyFatTestInfo instanceof XsBodyFatTestInfo) {
                diffTime = ((XsBodyFatTestInfo) xsBodyFatTestInfo).diffTime;
            }
            // Under history sync, a diffTime that is negative or exceeds the current seconds minus
            // the constant marks the record as a history error.
            if (System.currentTimeMillis() / 1000 - 946684800L < diffTime || diffTime < 0) {
                state = SSdkCode.BODY_FAT_MEASUREMENT_FAILED_HISTORY_ERROR.getCode();
            }
        }
        // The shared status is written onto the data just before the base class dispatches it, so
        // whatever branch set state last wins.
        xsBodyFatTestInfo.state = state;
        super.invokeWeightCallback(scaleOperationInfoList, cbType, currentCmd, xsBodyFatTestInfo);
    }

    private void handleWeightOnlyMeasurements(OpType currentOp, double gram, boolean stable, List<ScaleOperation> scaleOperationInfoList, XsBodyFatTestInfo xsBodyFatTestInfo) {
        // 重置，避免状态不一致的情况
        state = SSdkCode.WEIGHT_MEASURING.getCode();
        // Delivered before the timer logic so listeners see every weight-only frame.
        invokeWeightCallback(scaleOperationInfoList, CBType.tempWeight, null, xsBodyFatTestInfo);
        if (currentOp == OpType.op_body_ble_four) {
            if (!(gram > 0 && stable)) {
                cancelTimerTask();
            } else if (xsBodyFatTestInfo.step == 0 && !(lastGramValue != -1 && (Math.abs(gram - lastGramValue) < 0.1))) {
                countDownToSuc(scaleOperationInfoList, xsBodyFatTestInfo);
            }
        }
    }

    private void handleUserInfoNull(List<ScaleOperation> scaleOperationInfoList, SendCmd currentCmd, boolean isReadHistoryData, XsBodyFatTestInfo xsBodyFatTestInfo) {
        // Without user info no body composition can be computed, so the frame goes out
        // unprocessed, as history or as a temporary weight.
        if (isReadHistoryData) {
            sendHistoryData(scaleOperationInfoList, currentCmd, xsBodyFatTestInfo);
        } else {
            invokeWeightCallback(scaleOperationInfoList, CBType.tempWeight, null, xsBodyFatTestInfo);
        }
    }


    private void broadcastOverTime(boolean stable, double gram, List<ScaleOperation> scaleOperationInfoList) {
        if (mCountDownHandler == null) {
            return;
        }
        // Any unstable or zero reading cancels the pending broadcast timeout.
        if (!(stable && gram > 0)) {
            mCountDownHandler.removeCallbacks(broadcastRun);
            broadcastRun = null;
            return;
        }
        // Only one timeout is armed at a time, so it counts 6 s from the first stable frame and
        // later stable frames do not push it back.
        if (broadcastRun == null) {
            broadcastRun = new Runnable() {
                @Override
                public void run() {
                    // 广播超时未得到体脂信息
                    state = SSdkCode.BODY_FAT_MEASUREMENT_FAILED_TIMEOUT.getCode();
                    // The timeout status is set first so postTestFail stamps it onto the result.
                    postTestFail(scaleOperationInfoList, xsBodyFatTestInfo);
                    mCountDownHandler.removeCallbacks(this);
                    broadcastRun = null;
                }
            };
            if (runnableUpdateListener != null) {
                runnableUpdateListener.onBroadcastRunUpdated(broadcastRun);
            }
            mCountDownHandler.postDelayed(broadcastRun, 6000);
        }
    }


    private double lastGramValue = -1;

    private void countDownToSuc(List<ScaleOperation> scaleOperationInfoList, IData iData) {
        Log.i(TAG, "countDownToSuc:移除上一个 ");
        if (mCountDownHandler == null) {
            return;
        }
        // Each call replaces the previous countdown, restarting the 30 s window.
        if (bleFatRun != null) {
            mCountDownHandler.removeCallbacks(bleFatRun);
        }
        bleFatRun = new Runnable() {
            @Override
            public void run() {
                state = SSdkCode.BODY_FAT_MEASUREMENT_FAILED_TIMEOUT.getCode();
                // Delivers a result with the timeout status already set, which also cancels the
                // timers through invokeWeightCallback.
                postTestSuc(scaleOperationInfoList, iData);
                mCountDownHandler.removeCallbacks(this);
                bleFatRun = null;
            }
        };
        if (runnableUpdateListener != null) {
            runnableUpdateListener.onBleFatRunUpdated(bleFatRun);
        }
        mCountDownHandler.postDelayed(bleFatRun, 30000);
    }

    private void cancelTimerTask() {
        if (mCountDownHandler == null) {
            return;
        }
        if (bleFatRun != null) {
            mCountDownHandler.removeCallbacks(bleFatRun);
            bleFatRun = null;
        }
        if (broadcastRun != null) {
            mCountDownHandler.removeCallbacks(broadcastRun);
            broadcastRun = null;
        }
        // Clearing lastGramValue makes the next stable weight-only frame start a fresh countdown.
        lastGramValue = -1;
        // Drops the runnable registered in setRunnableUpdateListener, so nothing pending can be
        // forced to run after cancellation.
        SdkPresenter.getInstance().getContext().getContext().setBodyFatResult(null);
    }

    private void sendHistoryData(List<ScaleOperation> scaleOperationInfoList, SendCmd currentCmd, XsBodyFatTestInfo xsBodyFatTestInfo) {
        // A null callback type means no result-triggered cancel; the history command lets
        // invokeWeightCallback check diffTime.
        invokeWeightCallback(scaleOperationInfoList, null, currentCmd, xsBodyFatTestInfo);
    }

    private void postTestFail(List<ScaleOperation> scaleOperationInfoList, IData xsBodyFatTestInfo) {
        invokeWeightCallback(scaleOperationInfoList, CBType.resultWeight, null, xsBodyFatTestInfo);
    }

    private void postTestSuc(List<ScaleOperation> scaleOperationInfoList, IData xsBodyFatTestInfo) {
        invokeWeightCallback(scaleOperationInfoList, CBType.resultWeight, null, xsBodyFatTestInfo);
    }

    @Override
    public void setHandler(Handler handler) {
        this.mCountDownHandler = handler;
    }

    @Override
    public void setDeviceInfo(DeviceInfo deviceInfo) {
        this.deviceInfo = deviceInfo;
    }

    @Override
    public void setRunnableUpdateListener(BodyParseHandler.RunnableUpdateListener listener) {
        this.runnableUpdateListener = listener;
        // Registers a runnable that fires any pending timers at once, delivering their outcomes
        // early; cancelTimerTask replaces it with null.
        SdkPresenter.getInstance().getContext().getContext().setBodyFatResult(new Runnable() {
            @Override
            public void run() {
                if (bleFatRun != null) {
                    bleFatRun.run();
                }
                if (broadcastRun != null) {
                    broadcastRun.run();
                }
            }
        });
    }
}
