/*
 * Turns data arriving from a connected scale into parse requests for each kind of device. doParse
 * takes a JSON string, hex-decodes its payload and hands the bytes to the protocol's parseData.
 * The command callback that init registers with that protocol drops repeated results, sends any
 * required reply and routes each command to DefaultParse under the matching ParseType. In
 * simulated connection mode the payload comes from advertising data instead. A seven-second timer
 * on a background HandlerThread then reports a disconnect when no further data arrives. setDevice
 * must supply a device first or doParse does nothing, and in simulated mode init must already have
 * run.
 */
package com.ss.bluetooth.sscore.parse.common;

import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;

import com.ss.bluetooth.callback.ICallback;
import com.ss.bluetooth.sscore.EventCenter;
import com.ss.bluetooth.sscore.SdkPresenter;
import com.ss.bluetooth.sscore.blestate.BluetoothContext;
import com.ss.bluetooth.sscore.blestate.SimulateConnectionContext;
import com.ss.bluetooth.sscore.parse.DefaultParse;
import com.ss.bluetooth.sscore.parse.IParse;
import com.ss.bluetooth.ssenum.CBType;
import com.ss.bluetooth.ssenum.DeviceStatus;
import com.ss.bluetooth.ssenum.ParseType;
import com.ss.bluetooth.ssenum.ProductType;
import com.ss.bluetooth.ssenum.SSdkCode;
import com.ss.bluetooth.ssenum.cmd.ReceiveCmd;
import com.ss.bluetooth.utils.HexUtil;
import com.xshq.sdk.model.DeviceInfo;
import com.xshq.sdk.model.EventCmdCallback;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * 设备数据的解析
 */
public class DataParse implements IParse {
    private static final String TAG = "DataParse";
    private EventCmdCallback eventCmdCallback;
    private DeviceInfo deviceInfo;
    /**
     * Owns the looper behind countHandler; it is started in init and recreated there only when
     * null.
     */
    private HandlerThread handlerThread = new HandlerThread("dataParse");


    /**
     * Reset to false whenever the timeout fires or is cancelled through resetBroadcastInit.
     */
    private boolean isSend = false;
    /**
     * Raw JSON of the last command that passed the filter; a new event equal to it counts as a
     * repeat.
     */
    private String lastJson;

    private int smallNum = 0;//相同数据连续重复的次数

    @Override
    public ParseType getType() {
        return ParseType.data;
    }


    /**
     * Posts countDountRunnable on handlerThread's looper; null until init runs.
     */
    private Handler countHandler;

    //相同的体重数据重复多次时,
    //克重在0到10000之间则标记small并重新解析
    private void checkSmallStatus(ReceiveCmd cmd, String jsonResult) {
        // Only weight commands qualify. The JSON object gets small=1 and is parsed again as
        // body-scale data when gram is strictly between 0 and 10000, e.g. gram 8500 is forwarded
        // while 0 or 10000 is not. A non-object value is ignored.
        try {
            if ("U_BF_WEIGHT".equals(cmd.name()) || "U_BF_WEIGHT_DYNAMIC".equals(cmd.name())) {
                Object obj = new JSONTokener(jsonResult).nextValue();
                if (obj instanceof JSONObject) {
                    JSONObject jsonObj = (JSONObject) obj;
                    // A missing or non-numeric gram reads as 0, so it is never marked small.
                    double gram = jsonObj.optDouble("gram", 0);
                    //克重在0和10000之间
                    if (gram > 0 && gram < 10000) {
                        jsonObj.put("small", 1);
                        DefaultParse.instance.doParseForDevice(ParseType.scaleBody, jsonObj.toString(), cmd);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            EventCenter.log(e.getMessage());
        }
    }

    /**
     * Runs when the countdown ends: in simulated mode it emits a deviceStatus disconnect event,
     * then removes any pending copy of itself and clears isSend.
     */
    private Runnable countDountRunnable = new Runnable() {
        @Override
        public void run() {
            // The mode is checked again when the timer fires, since the context may have changed
            // after posting.
            if (SdkPresenter.getInstance().getContext() instanceof SimulateConnectionContext) {
                EventCenter.log("超时 自动断开连接");
                EventCenter.sendEvent(CBType.deviceStatus.name(), DeviceStatus.disconnect.name(), 0, true, true);
            }
            if (countHandler != null) {
                countHandler.removeCallbacks(countDountRunnable);
            }
            isSend = false;
        }
    };

    /**
     * True for the five body-scale product types; it decides whether repeated results may still be
     * passed on.
     */
    private static boolean isBodyScale(int product) {
        return product == ProductType.BODYFAT.getValue() || product == ProductType.SPBODYFAT.getValue()
                || ProductType.BODYWEIGHT.getValue() == product || product == ProductType.BODYFATPRO.getValue()
                || product == ProductType.DOUBLEFAT.getValue();
    }

    /**
     * Cancels a pending timeout; isSend is cleared only when the handler exists.
     */
    private void resetBroadcastInit() {
        if (countHandler != null) {
            countHandler.removeCallbacks(countDountRunnable);
            isSend = false;
        }
    }


    @Override
    public synchronized void doParse(String value, ICallback callback) {

        // The state switches before the device check, so it changes even when no device is set.
        BluetoothContext context = SdkPresenter.getInstance().getContext();
        context.switchStateIfNeeded(getType());

        if (this.deviceInfo == null) {
            return;
        }
        // Simulated connection: each call reports connect success, restarts the countdown and
        // parses the first device's advertising data as if it had been notified.
        if (context instanceof SimulateConnectionContext) {//模拟连接
            EventCenter.sendEvent(CBType.connect.name(), SSdkCode.SUCCESS.name());
            if (countHandler != null) {
                countHandler.removeCallbacks(countDountRunnable);
            }
            //每次收到连接成功的回调，就重置计数，开启连接成功倒计时
            countHandler.postDelayed(countDountRunnable, 7 * 1000L);
            try {
                JSONObject resultJson = new JSONObject(value);
                JSONArray array = resultJson.getJSONArray("devices");
                // Only the first entry of devices is read; an empty array throws JSONException,
                // which is only printed.
                JSONObject jobj = array.getJSONObject(0);
                String advertisData = jobj.optString("advertisData");
                if(TextUtils.isEmpty(advertisData)){
                    return;
                }
                byte[] bdata = HexUtil.hexStringToBytes(advertisData);
                // The advertising bytes must belong to a supported device, whose xsId then keys
                // parseData; the stored deviceInfo is not consulted on this path.
                DeviceInfo deviceInfo = SdkPresenter.getInstance().protocol.parseScan(bdata, "");
                if (deviceInfo == null) {
                    return;
                }
                SdkPresenter.getInstance().protocol.parseData(deviceInfo.getXsId(), bdata, bdata.length);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return;
        }
        // Real connection: any leftover simulated countdown is cancelled.
        resetBroadcastInit();
        try {
            JSONObject jsonObject = new JSONObject(value);
            // A missing value yields an empty string and an early return.
            String data = jsonObject.optString("value");
            if (TextUtils.isEmpty(data)) {
                return;
            }

            byte[] hexData = HexUtil.hexStringToBytes(data);
            if (hexData == null) {
                return;
            }
            // The device given to setDevice supplies the xsId that identifies it to the protocol.
            SdkPresenter.getInstance().protocol.parseData(deviceInfo.getXsId(), hexData, hexData.length);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    @Override
    public void init() {//注册指令回调并启动计时线程
        //监听事件
        if (eventCmdCallback == null) {
            // Registered only once; handles each decoded command event by filtering repeats,
            // replying when required and dispatching by command.
            eventCmdCallback = event -> {
                ReceiveCmd receiveCmd;
                try {
                    // valueOf throws for an unknown command name, and the catch below swallows it,
                    // so such events are dropped.
                    receiveCmd = ReceiveCmd.valueOf(event.cmd);
                    String jsonResult = event.data;

                    //判断要解析的内容是否已经解析过
                    //体重数据或非体脂秤的重复数据不再解析
                    if (jsonResult.equals(lastJson)) {
                        smallNum++;
                        if (smallNum >= 15) {
                            checkSmallStatus(receiveCmd, jsonResult);
                            smallNum = 0;
                        }

                        if (receiveCmd == ReceiveCmd.U_BF_WEIGHT || receiveCmd == ReceiveCmd.U_BF_WEIGHT_DYNAMIC) {
                            return;
                        }
                        // deviceInfo must be set by now; otherwise this throws and the catch drops
                        // the event.
                        if (!isBodyScale(deviceInfo.getProductType())) {
                            return;
                        }
                    }
                    // Any event that gets past the filter restarts the repeat count.
                    smallNum = 0;

                    // The reply uses bytes supplied with the event and is sent before parsing.
                    if (event.isNeedRespond) {
                        SdkPresenter.getInstance().doSend(event.respondBytes);
                    }
                    EventCenter.log(receiveCmd.name() + jsonResult);
                    // Updated only for events that pass the filter, so dropped repeats leave it
                    // unchanged.
                    lastJson = jsonResult;
                    //按设备类型分发解析
                    switch (receiveCmd) {
                        case U_BF_WEIGHT:
                        case U_BF_WEIGHT_HISTORY:
                        case U_BF_USER_SYNC_REPLY:
                        case U_BF_USER_GET_ALL:
                        case U_BF_WEIGHT_DYNAMIC:
                        case U_BF_NOTIFY_STATE:
                        case U_BF_NOTIFY_WIFI_STATE:
                        case U_BF_USER_BATCH:
                        case U_BF_SUPPORT_FUNCTION:
                        case U_BF_SYNC_DATE_SUCCESS:
                        case U_BF_GET_POWER:
                        case U_BF_WIFI_CONFIG_STATE:
                        case U_BF_WIFI_CONFIG:
                        case U_BF_WIFI_OTA:
                        case U_BF_WIFI_OTA_STATE:
                        case U_BF_FUNCTION_STATE:
                        case U_BF_FUNCTION_SET:
                        case U_BF_REMOVE_ALL_USER:
                        case U_BF_SET_VOICE_VOLUME:
                        case U_BF_GET_VOICE_VOLUME:
                        case U_BF_SYNC_APP_BIND:
                        case U_BF_SYNC_USER_WEIGHT:
                        case U_BF_RANDOM_CODE:
                        case U_BF_CHECK_RESULT:
                        case U_BF_SYNC_USER_TARGET:
                        case U_BF_SYNC_USER_NAME:
                        case U_BF_SYNC_SEVEN_DAY_DATA:
                        case U_BF_SYNC_REM_INFO:
                        case U_BF_GET_WIFI_LIST:
                            DefaultParse.instance.doParseForDevice(ParseType.scaleBody, jsonResult, receiveCmd);
                            break;
                        case U_BB_WEIGHT:
                        case U_BB_WEIGHT_HISTORY:
                        case U_BB_OPTION_RESPONSE:
                        case U_BB_SUPPORT_FUNC:
                            DefaultParse.instance.doParseForDevice(ParseType.scaleBaby, jsonResult, receiveCmd);
                            break;
                        case U_KC_WEIGHT:
                        case U_KC_SUPPORT_UNIT:
                        case U_KC_ZERO_RESULT:
                        case U_KC_CHANGE_UNIT_RESULT:
                            DefaultParse.instance.doParseForDevice(ParseType.scaleKitchen, jsonResult, receiveCmd);
                            break;
                        case U_TAP_RESULT:
                        case U_TAP_CHANGE_UNIT_RESULT:
                            DefaultParse.instance.doParseForDevice(ParseType.tap, jsonResult, receiveCmd);
                            break;
                        case U_HT_RESULT:
                            DefaultParse.instance.doParseForDevice(ParseType.height, jsonResult, receiveCmd);
                            break;
                    }


                } catch (Exception e) {
                    e.printStackTrace();
                }
            };
            SdkPresenter.getInstance().protocol.addCmdCallback(eventCmdCallback);
        }

        if (handlerThread == null) {
            handlerThread = new HandlerThread("dataParse");
        }
        // A thread can be started only once, so this line succeeds only on the first init for the
        // current handlerThread.
        handlerThread.start();
        // getLooper waits until the started thread has prepared its looper, so countHandler is
        // usable as soon as init returns.
        countHandler = new Handler(handlerThread.getLooper());
    }

    @Override
    public void setDevice(DeviceInfo deviceInfo) {
        // Needed before doParse and by the repeat filter; passing null makes doParse return early.
        this.deviceInfo = deviceInfo;
    }
}
