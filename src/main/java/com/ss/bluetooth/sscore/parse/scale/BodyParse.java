/*
 * Turns scale reports into SDK callbacks. doParse parses a JSON payload into an object or an
 * array, answers the device with the SendCmd paired to its ReceiveCmd, and then passes the packet
 * to a handler from BodyParseCommandRegistry or, if none is registered, to its own switch. Results
 * reach listeners through the ScaleOperation list read from the BluetoothContext, either as
 * command callbacks keyed by SendCmd or as persistent callbacks keyed by CBType. Weight packets go
 * through parseU_BF_WEIGHT_DYNAMIC, which builds an eight-electrode or four-electrode result, runs
 * FormulasHelper when a pin names a user, maps device error codes into the shared state field and
 * delivers the result through invokeWeightCallback. init must run before doParse, because the
 * countdown Handler it creates is passed to handlers and used to cancel pending runnables.
 */
package com.ss.bluetooth.sscore.parse.scale;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import androidx.annotation.NonNull;

import com.example.jnipack.AlgType;
import com.example.jnipack.EnImpedance;
import com.example.jnipack.Info;
import com.ss.bluetooth.callback.ICallback;
import com.ss.bluetooth.data.IData;
import com.ss.bluetooth.data.RemInfoResponse;
import com.ss.bluetooth.data.UserBean;
import com.ss.bluetooth.data.WiFiBean;
import com.ss.bluetooth.data.XsBaseData;
import com.ss.bluetooth.data.XsBodyFatProTestInfo;
import com.ss.bluetooth.data.XsBodyFatTestInfo;
import com.ss.bluetooth.data.XsBodyInfo;
import com.ss.bluetooth.data.XsBodyProInfo;
import com.ss.bluetooth.data.XsBodyProStandarInfo;
import com.ss.bluetooth.data.XsBodyStandarInfo;
import com.ss.bluetooth.data.XsUserInfo;
import com.ss.bluetooth.sscore.EventCenter;
import com.ss.bluetooth.sscore.SdkPresenter;
import com.ss.bluetooth.sscore.blestate.BluetoothContext;
import com.ss.bluetooth.sscore.command.Command;
import com.ss.bluetooth.sscore.command.CommandUtils;
import com.ss.bluetooth.sscore.operation.ScaleOperation;
import com.ss.bluetooth.sscore.parse.IParse;
import com.ss.bluetooth.sscore.parse.scale.handler.BodyParseCommandRegistry;
import com.ss.bluetooth.sscore.parse.scale.handler.BodyParseHandler;
import com.ss.bluetooth.sscore.parse.scale.handler.WeightCommandHandler;
import com.ss.bluetooth.ssenum.CBType;
import com.ss.bluetooth.ssenum.DeviceStatus;
import com.ss.bluetooth.ssenum.ElectricType;
import com.ss.bluetooth.ssenum.OpType;
import com.ss.bluetooth.ssenum.ParseType;
import com.ss.bluetooth.ssenum.SSdkCode;
import com.ss.bluetooth.ssenum.cmd.ReceiveCmd;
import com.ss.bluetooth.ssenum.cmd.SendCmd;
import com.ss.bluetooth.utils.FormulasHelper;
import com.xshq.sdk.model.DeviceInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Keeps state across packets: the user list being collected, the current measurement state code,
 * the two pending timer runnables and the time of each pin's last hand-error report.
 */
public class BodyParse implements IParse {
    private static final String TAG = "BodyParse";

    /**
     * Handler on handlerThread's looper, created in init and null until then. Its handleMessage
     * adds nothing to the superclass, so it serves only to post and remove runnables such as
     * bleFatRun and broadcastRun.
     */
    private Handler mCountDownHandler;// 用来定时相关任务
    /**
     * Set by setDevice. It supplies the MAC, model id, xsId and default algorithm type, and it is
     * passed to every registry handler before that handler runs.
     */
    private DeviceInfo deviceInfo;// 设备信息

    /**
     * Reassigned from the context on every doParse call, so each dispatch reaches the operations
     * registered at that moment.
     */
    public List<ScaleOperation> ops;// 业务操作列表，一个业务操作对象绑定了关注的命令和持久性消息的回调方法
    /**
     * 接收设备用户列表时的缓存，分包接收完成后统一回调。
     */
    private List<XsUserInfo> tempUsers = new ArrayList<>();
    /**
     * Status code that invokeWeightCallback stamps into every weight result. doParse resets it on
     * each packet, and the formula helpers, mapErrorCodeToState, the no-user history path and the
     * history-sync check can then overwrite it before delivery.
     */
    private int state = SSdkCode.WEIGHT_MEASURING.getCode();
    /**
     * Starts as none and is resolved from the device's electrode type in setDevice.
     */
    public ElectricType electricType = ElectricType.none;
    /**
     * Latest runnable reported by a WeightCommandHandler. When it is replaced, the old one is
     * first removed from mCountDownHandler, and cancelTimerTask removes it and clears the field.
     */
    public Runnable bleFatRun;// bleFatRun: runnable定时作用体
    /**
     * Handled the same way as bleFatRun, for the broadcast timer runnable.
     */
    public Runnable broadcastRun;// broadcastRun:broadcast广播定时作用体
    /**
     * Backs mCountDownHandler and is started in init. A Thread can be started only once, so a
     * second init call throws IllegalThreadStateException.
     */
    public HandlerThread handlerThread = new HandlerThread("bodyParse");

    /**
     * Ignores both arguments; packets are parsed through the ReceiveCmd overload.
     */
    @Override
    public void doParse(String data, ICallback cb) {

    }

    /**
     * 解析设备上报数据的入口。
     */
    @Override
    public void doParse(String data, ReceiveCmd receiveCmd) {
        // Any JSONException raised while reading the packet is rethrown unchecked at the end, so a
        // malformed packet reaches the caller as a RuntimeException.
        try {
            BluetoothContext context = SdkPresenter.getInstance().getContext();
            OpType opType = context.getOpType();
            ops = context.getOperationList();
            EventCenter.log("ops:" + ops.size());
            EventCenter.log("ops:" + opType.toString());
            // Reply command paired with this report. When it is null, no acknowledgement is sent.
            SendCmd cmd = ReceiveCmd.mapToSend(receiveCmd);
            JSONObject json = null;
            JSONArray jsonArray = null;
            // An object goes to json and an array to jsonArray. A null or empty string, or a bare
            // scalar, leaves both null.
            if (data != null && !data.equals("")) {
                Object parseObj = new JSONTokener(data).nextValue();
                if (parseObj instanceof JSONObject) {
                    json = (JSONObject) parseObj;
                } else if (parseObj instanceof JSONArray) {
                    jsonArray = (JSONArray) parseObj;
                }
            }
            // The weight path writes the measured weight back into this user object, so the
            // context's user is changed too.
            XsUserInfo info = context.getInfo();
            // state is reset on every packet, so an error code from an earlier measurement does
            // not carry into the next one.
            if (info == null) {
                state = SSdkCode.USER_INFO_NOT_SET.getCode();
            } else {
                state = SSdkCode.WEIGHT_MEASURING.getCode();
            }
            // The device is acknowledged before any callback runs, so the reply goes out even if a
            // listener throws later.
            if (cmd != null) {
                SdkPresenter.getInstance().reply(cmd);
            }
            // 已注册的命令交给对应的处理器
            BodyParseHandler handler = BodyParseCommandRegistry.getHandler(receiveCmd);
            // A registered handler processes the packet completely; the return below keeps the
            // switch from handling it a second time.
            if (handler != null) {
                // Set on every packet so the handler works with the current device and with the
                // Handler created in init.
                handler.setDeviceInfo(deviceInfo);
                handler.setHandler(mCountDownHandler);
                // Only weight handlers get this listener. It keeps at most one pending bleFatRun
                // and one broadcastRun, because it removes the previous runnable from
                // mCountDownHandler before storing the new one.
                if (handler instanceof WeightCommandHandler) {
                    handler.setRunnableUpdateListener(new BodyParseHandler.RunnableUpdateListener() {
                        @Override
                        public void onBleFatRunUpdated(Runnable runnable) {
                            if (bleFatRun != null) {
                                mCountDownHandler.removeCallbacks(bleFatRun);
                            }
                            bleFatRun = runnable;
                        }

                        @Override
                        public void onBroadcastRunUpdated(Runnable runnable) {
                            if (broadcastRun != null) {
                                mCountDownHandler.removeCallbacks(broadcastRun);
                            }
                            broadcastRun = runnable;
                        }
                    });
                }
                handler.execute(json, jsonArray, ops, cmd, info, opType);
                return;
            }
            // Commands without a registered handler. Each case returns except U_BF_USER_BATCH and
            // U_BF_SYNC_DATE_SUCCESS, which break to the SUCCESS loop after the switch.
            switch (receiveCmd) {
                case U_BF_USER_SYNC_REPLY: {
                    // Status picks the acknowledgement and the callback. 0 or 1 send
                    // D_BF_USER_SYNC_ADD with SUCCESS; 3 sends D_BF_USER_SYNC_ADD with
                    // USER_INFO_FAIL_STORAGE_FULL; 2 or 4 send D_BF_USER_SYNC_DEL with SUCCESS.
                    // Any other value returns with no reply and no callback, and a missing status
                    // reads as 0.
                    int status = json.optInt("status", 0);
                    SSdkCode code = SSdkCode.SUCCESS;
                    // One XsBaseData instance is shared by every listener notified in this case.
                    XsBaseData baseData = new XsBaseData<>();
                    // After this block, status 3 fails the next test and leaves at the status != 2
                    // && != 4 return, so it never reaches the delete path.
                    if (status == 3) {
                        // 设备用户存储已满
                        SdkPresenter.getInstance().reply(SendCmd.D_BF_USER_SYNC_ADD);
                        code = SSdkCode.USER_INFO_FAIL_STORAGE_FULL;
                        for (ScaleOperation operation : ops) {
                            ICallback callback = operation.getCommandTypeCallback(SendCmd.D_BF_USER_SYNC_ADD);
                            baseData.setResponseData(code);
                            if (callback != null) {
                                callback.onCall(baseData);
                            }
                        }
                    }
                    if (status == 0 || status == 1) {
                        SdkPresenter.getInstance().reply(SendCmd.D_BF_USER_SYNC_ADD);
                        baseData.setResponseData(code);
                        for (ScaleOperation operation : ops) {
                            ICallback callback = operation.getCommandTypeCallback(SendCmd.D_BF_USER_SYNC_ADD);
                            if (callback != null) {
                                callback.onCall(baseData);
                            }
                        }
                    }
                    // Only 2 and 4 get past this point, and for them code is still SUCCESS because
                    // the storage-full branch did not run.
                    if (status != 2 && status != 4) {
                        return;
                    }
                    SdkPresenter.getInstance().reply(SendCmd.D_BF_USER_SYNC_DEL);
                    baseData.setResponseData(code);
                    for (ScaleOperation operation : ops) {
                        ICallback callback = operation.getCommandTypeCallback(SendCmd.D_BF_USER_SYNC_DEL);
                        if (callback != null) {
                            callback.onCall(baseData);
                        }
                    }
                    return;
                }
                case U_BF_USER_GET_ALL: {
                    // Each packet carries one user, and missing fields default to 0.
                    XsUserInfo userInfo = new XsUserInfo();
                    userInfo.setUserId(json.optInt("pin", 0));
                    userInfo.setSex(json.optInt("sex", 0));
                    userInfo.setHeight(json.optInt("height", 0));
                    userInfo.setActivityLevel(json.optInt("activity", 0));
                    userInfo.setUnit(json.optInt("unit", 0));
                    userInfo.setAge(json.optInt("age", 0));
                    int total = json.optInt("total", 0);
                    // A packet with sn 0 begins a new round and drops the users left from an
                    // earlier one.
                    if (json.optInt("sn", 0) == 0 && !tempUsers.isEmpty()) {
                        tempUsers.clear();
                    }
                    tempUsers.add(userInfo);
                    // 用户分包上报，收齐total个后再回调
                    if (tempUsers.size() < total) {
                        return;
                    }
                    XsBaseData baseData = new XsBaseData<>();
                    // The count passed is the number of users buffered, not the reported total.
                    baseData.setResponseData(new UserBean(tempUsers.size(), tempUsers));
                    for (ScaleOperation operation : ops) {
                        ICallback callback = operation.getCommandTypeCallback(cmd);
                        if (callback != null) {
                            callback.onCall(baseData);
                        }
                    }
                    return;
                }
                // Live and history weight packets are both built in parseU_BF_WEIGHT_DYNAMIC,
                // which also reads deviceInfo.
                case U_BF_WEIGHT_DYNAMIC:
                    parseU_BF_WEIGHT_DYNAMIC(json, opType, ops, cmd, info);
                    return;
                case U_BF_NOTIFY_STATE: {
                    // A missing state reads as 1. The value goes to persistent scaleState
                    // listeners, not to a command callback.
                    int scaleState = json.optInt("state", 1);
                    XsBaseData baseData = new XsBaseData<>();
                    baseData.setResponseData(scaleState);
                    for (ScaleOperation operation : ops) {
                        ICallback callback = operation.getPersistenceTypeCallback(CBType.scaleState);
                        if (callback != null) {
                            callback.onCall(baseData);
                        }
                    }
                    return;
                }
                case U_BF_NOTIFY_WIFI_STATE: {
                    // Only the state reaches the persistent wifiState listeners.
                    int wifiState = json.optInt("state");
                    json.optInt("rssi");
                    XsBaseData baseData = new XsBaseData<>();
                    baseData.setResponseData(wifiState);
                    for (ScaleOperation operation : ops) {
                        ICallback callback = operation.getPersistenceTypeCallback(CBType.wifiState);
                        if (callback != null) {
                            callback.onCall(baseData);
                        }
                    }
                    return;
                }
                case U_BF_USER_BATCH: {
                    // Both this case and U_BF_USER_GET_ALL fill tempUsers, so a batch replaces any
                    // partial round collected packet by packet.
                    tempUsers.clear();
                    SdkPresenter.getInstance().reply(SendCmd.D_BF_USER_GET_ALL);
                    JSONArray userList = json.optJSONArray("userList");
                    // The UserBean reports maxCount as its count, not the list length. A missing
                    // userList still produces a callback, with the list just cleared.
                    int maxCount = json.optInt("maxCount");
                    if (userList != null) {
                        for (int index = 0; index < userList.length(); index++) {
                            // getJSONObject throws JSONException for an element that is not an
                            // object, which ends the batch as a RuntimeException before any
                            // callback fires.
                            JSONObject userJson = userList.getJSONObject(index);
                            XsUserInfo userInfo = new XsUserInfo();
                            userInfo.setUserId(userJson.optInt("pin", 0));
                            userInfo.setSex(userJson.optInt("sex", 0));
                            userInfo.setHeight(userJson.optInt("height", 0));
                            userInfo.setActivityLevel(userJson.optInt("activity", 0));
                            userInfo.setUnit(userJson.optInt("unit", 0));
                            userInfo.setAge(userJson.optInt("age", 0));
                            userJson.optInt("total", 0);
                            userJson.optInt("sn", 0);
                            tempUsers.add(userInfo);
                        }
                    }
                    XsBaseData baseData = new XsBaseData<>();
                    baseData.setResponseData(new UserBean(maxCount, tempUsers));
                    for (ScaleOperation operation : ops) {
                        ICallback callback = operation.getCommandTypeCallback(SendCmd.D_BF_USER_GET_ALL);
                        if (callback != null) {
                            callback.onCall(baseData);
                        }
                    }
                    // Uses break instead of return, so after the D_BF_USER_GET_ALL callback,
                    // listeners for cmd also get SUCCESS from the loop after the switch.
                    break;
                }
                // Has nothing to read; the break lets the loop after the switch report SUCCESS to
                // listeners for cmd.
                case U_BF_SYNC_DATE_SUCCESS:
                    break;
                case U_BF_GET_POWER: {
                    // A missing power key reads as 0.
                    int power = json.optInt("power");
                    XsBaseData baseData = new XsBaseData<>();
                    baseData.setResponseData(power);
                    for (ScaleOperation operation : ops) {
                        ICallback callback = operation.getCommandTypeCallback(cmd);
                        if (callback != null) {
                            callback.onCall(baseData);
                        }
                    }
                    return;
                }
                case U_BF_WIFI_CONFIG_STATE: {
                    int configState = json.optInt("state");
                    XsBaseData baseData = new XsBaseData<>();
                    baseData.setResponseData(configState);
                    for (ScaleOperation operation : ops) {
                        ICallback callback = operation.getCommandTypeCallback(cmd);
                        if (callback != null) {
                            callback.onCall(baseData);
                        }
                    }
                    return;
                }
                // These three carry no payload to read. Each listener for cmd receives its own
                // SUCCESS wrapper.
                case U_BF_WIFI_CONFIG:
                case U_BF_REMOVE_ALL_USER:
                case U_BF_WIFI_OTA:
                    for (ScaleOperation operation : ops) {
                        ICallback callback = operation.getCommandTypeCallback(cmd);
                        XsBaseData baseData = new XsBaseData<>();
                        baseData.setResponseData(SSdkCode.SUCCESS);
                        if (callback != null) {
                            callback.onCall(baseData);
                        }
                    }
                    return;
                case U_BF_WIFI_OTA_STATE: {
                    // The OTA state goes into the code field and the progress into the payload, so
                    // listeners read both from one XsBaseData.
                    int otaState = json.optInt("state");
                    int progress = json.optInt("progress");
                    XsBaseData baseData = new XsBaseData<>();
                    baseData.setCode(otaState);
                    baseData.setResponseData(progress);
                    for (ScaleOperation operation : ops) {
                        ICallback callback = operation.getPersistenceTypeCallback(CBType.wifiOTAState);
                        if (callback != null) {
                            callback.onCall(baseData);
                        }
                    }
                    return;
                }
                // Each of these replies carries one state value, passed unchanged to the listener
                // for cmd. A missing state reads as 0.
                case U_BF_FUNCTION_SET:
                case U_BF_SET_VOICE_VOLUME:
                case U_BF_SYNC_APP_BIND:
                case U_BF_SYNC_USER_WEIGHT:
                case U_BF_SYNC_USER_NAME: {
                    int resultState = json.optInt("state");
                    XsBaseData baseData = new XsBaseData<>();
                    baseData.setResponseData(resultState);
                    for (ScaleOperation operation : ops) {
                        ICallback callback = operation.getCommandTypeCallback(cmd);
                        if (callback != null) {
                            callback.onCall(baseData);
                        }
                    }
                    return;
                }
                case U_BF_GET_VOICE_VOLUME: {
                    int volume = json.optInt("volume");
                    XsBaseData baseData = new XsBaseData<>();
                    baseData.setResponseData(volume);
                    for (ScaleOperation operation : ops) {
                        ICallback callback = operation.getCommandTypeCallback(cmd);
                        if (callback != null) {
                            callback.onCall(baseData);
                        }
                    }
                    return;
                }
                case U_BF_RANDOM_CODE: {
                    // 校验设备返回的key，校验通过后下发结果
                    String key = json.optString("key", "");
                    if (SdkPresenter.getInstance().protocol
                            .checkCodeValid(context.getContext().getRandom(), key, deviceInfo.getMac(),
                            deviceInfo.getModelId())) {
                        Command command = CommandUtils.REDCheckResult(true);
                        SdkPresenter.getInstance().sendCommand(command);
                    }
                    return;
                }
                case U_BF_CHECK_RESULT: {
                    // Whatever the status holds, the date sync command is sent and the
                    // deviceStatus listener is told the device is connected.
                    json.optInt("status", 0);
                    Command command = CommandUtils.createSyncDateCommand();
                    SdkPresenter.getInstance().sendCommand(command);
                    // This listener comes from SdkPresenter rather than the operation list, and it
                    // receives the bare DeviceStatus, not an XsBaseData.
                    ICallback callback = SdkPresenter.getInstance().getCallback(CBType.deviceStatus);
                    if (callback != null) {
                        callback.onCall(DeviceStatus.connected);
                    }
                    return;
                }
                case U_BF_SYNC_REM_INFO: {
                    // Each field defaults to 0, and the response is wrapped with code SUCCESS
                    // whatever its state is.
                    int remState = json.optInt("state", 0);
                    int pin = json.optInt("pin", 0);
                    int type = json.optInt("type", 0);
                    int total = json.optInt("total", 0);
                    int current = json.optInt("current", 0);
                    RemInfoResponse response = new RemInfoResponse(remState, pin, type, total, current);
                    XsBaseData baseData = new XsBaseData<>();
                    baseData.setResponseData(response);
                    baseData.setCode(SSdkCode.SUCCESS.getCode());
                    for (ScaleOperation operation : ops) {
                        ICallback callback = operation.getCommandTypeCallback(cmd);
                        if (callback != null) {
                            callback.onCall(baseData);
                        }
                    }
                    return;
                }
                case U_BF_GET_WIFI_LIST: {
                    // The list arrives as a top-level JSON array, so jsonArray is read here. If
                    // the payload was an object or was empty, no listener is called.
                    ArrayList<WiFiBean> wifiList = new ArrayList<>();
                    if (jsonArray != null) {
                        for (int index = 0; index < jsonArray.length(); index++) {
                            JSONObject wifiJson = jsonArray.getJSONObject(index);
                            String name = wifiJson.optString("name");
                            // A missing rssi becomes 99.
                            int rssi = wifiJson.optInt("rssi", 99);
                            wifiList.add(new WiFiBean(name, rssi));
                        }
                        for (ScaleOperation operation : ops) {
                            ICallback callback = operation.getCommandTypeCallback(cmd);
                            if (callback != null) {
                                // Listeners get the bare ArrayList, not an XsBaseData wrapper as
                                // in the other cases.
                                callback.onCall(wifiList);
                            }
                        }
                    }
                    return;
                }
                // Other commands were still acknowledged above, but no listener is called for
                // them.
                default:
                    return;
            }
            // Reached only from U_BF_USER_BATCH and U_BF_SYNC_DATE_SUCCESS. Every listener
            // registered for cmd gets a new SUCCESS wrapper.
            for (ScaleOperation operation : ops) {
                ICallback callback = operation.getCommandTypeCallback(cmd);
                XsBaseData baseData = new XsBaseData<>();
                baseData.setResponseData(SSdkCode.SUCCESS);
                if (callback != null) {
                    callback.onCall(baseData);
                }
            }
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * 保存设备信息，并解析电极类型。
     */
    @Override
    public void setDevice(DeviceInfo device) {
        // Needs to run before packets reach the weight path, the random-code check or a registry
        // handler, since all of them read deviceInfo.
        this.deviceInfo = device;
        this.electricType = ElectricType.from(device.getElectricType());
    }

    /**
     * Called only when a live resultWeight is delivered. It removes the pending timer runnables so
     * they no longer run, and clears the body fat result cached on the context.
     */
    private void cancelTimerTask() {
        // 移除未执行的定时任务，并清空缓存的体脂结果
        if (bleFatRun != null) {
            mCountDownHandler.removeCallbacks(bleFatRun);
            bleFatRun = null;
        }
        if(broadcastRun != null){
            mCountDownHandler.removeCallbacks(broadcastRun);
            broadcastRun =null;
        }
        SdkPresenter.getInstance().getContext().getContext().setBodyFatResult(null);
    }

    @Override
    public void init() {
        // The thread is started first because HandlerThread.getLooper returns null for a thread
        // that is not alive.
        handlerThread.start();
        mCountDownHandler = new Handler(handlerThread.getLooper()) {
            @Override
            public void handleMessage(@NonNull Message msg) {
                super.handleMessage(msg);

            }
        };
    }

    /**
     * Builds a comma-only list string of twelve raw readings in a fixed order: each hand and foot,
     * then body and calibrated body, each at 100kHz and then at 20kHz. Missing keys print as 0, so
     * a packet with only originalResistanceLeftHand100kHz at 500 gives
     * "[500,0,0,0,0,0,0,0,0,0,0,0]".
     */
    public String formatResistanceValues(JSONObject jsonObject) {
        List<String> resistanceKeys = Arrays.asList(
                "originalResistanceLeftHand100kHz", "originalResistanceLeftHand20kHz",
                "originalResistanceRightHand100kHz", "originalResistanceRightHand20kHz",
                "originalResistanceLeftFoot100kHz", "originalResistanceLeftFoot20kHz",
                "originalResistanceRightFoot100kHz", "originalResistanceRightFoot20kHz",
                "originalResistanceBody100kHz", "originalResistanceBody20kHz",
                "originalResistanceCalBody100kHz", "originalResistanceCalBody20kHz"
        );

        StringBuilder result = new StringBuilder("[");

        for (int i = 0; i < resistanceKeys.size(); i++) {
            int resistanceValue = jsonObject.optInt(resistanceKeys.get(i), 0);

            result.append(resistanceValue);

            // The separator goes only between items, so there is no comma before the closing
            // bracket.
            if (i < resistanceKeys.size() - 1) {
                result.append(",");
            }
        }
        result.append("]");

        return result.toString();
    }

    /**
     * Builds the weight result for one packet, with every field optional and defaulting to 0,
     * false or an empty string. Eight-electrode operations get an XsBodyFatProTestInfo and all
     * others an XsBodyFatTestInfo. Body composition is computed only when pin names a user. Live
     * readings go to resultWeight listeners, and finished or timestamped ones go to command
     * listeners for cmd.
     */
    private void parseU_BF_WEIGHT_DYNAMIC(JSONObject json, OpType opType, List<ScaleOperation> ops, SendCmd cmd, XsUserInfo info) {
        double gram = json.optDouble("gram", 0);//净重
        String display = json.optString("display", "");//重量值
        int unit = json.optInt("unit", 0);//单位
        boolean overload = json.optBoolean("overload", false);//超重
        boolean stable = json.optBoolean("stable", false);//重量是否稳定
        int resistance = json.optInt("resistance", 0);//单阻抗
        int resistance100k = json.optInt("resistance100k", 0);//单阻抗 100K
        int pin = json.optInt("pin", 0);//用户id

        boolean isFinished = json.optBoolean("isFinished", false);// 称重是否完成
        boolean isError = json.optBoolean("isError", false);// 是否异常
        int heartRate = json.optInt("heartRate", 0);// 心率
        double timestamp = json.optDouble("timestamp", 0);// 蓝牙历史记录

        int div = json.optInt("div", 0);
        int mapping = json.optInt("mapping", 0);
        int originalResistanceLeftHand20kHz = json.optInt("resistanceLeftHand20kHz", 0);
        int originalResistanceRightHand20kHz = json.optInt("resistanceRightHand20kHz", 0);
        int originalResistanceLeftFoot20kHz = json.optInt("resistanceLeftFoot20kHz", 0);
        int originalResistanceRightFoot20kHz = json.optInt("resistanceRightFoot20kHz", 0);
        int originalResistanceBody20kHz = json.optInt("resistanceBody20kHz", 0);
        int resistanceLeftHand100kHz = json.optInt("resistanceLeftHand100kHz", 0);
        int resistanceRightHand100kHz = json.optInt("resistanceRightHand100kHz", 0);
        int resistanceLeftFoot100kHz = json.optInt("resistanceLeftFoot100kHz", 0);
        int resistanceRightFoot100kHz = json.optInt("resistanceRightFoot100kHz", 0);
        int resistanceBody100kHz = json.optInt("resistanceBody100kHz", 0);
        // Values as the device reports them; the four-electrode path divides the rates by 10
        // before use.
        int bhBodyFatRate = json.optInt("bhBodyFatRate", 0);
        int bhWaterRate = json.optInt("bhWaterRate", 0);
        int bhMuscleRate = json.optInt("bhMuscleRate", 0);
        int bhBoneRate = json.optInt("bhBoneRate", 0);
        int bhBMR = json.optInt("bhBMR", 0); //代谢
        int errorCode = json.optInt("errorCode", 0);// 错误码
        int time = json.optInt("time", 0);
        int encode = json.optInt("encode", 0);
        int encode100k = json.optInt("encode100k", 0);

        int algType = json.optInt("algType", 0);// 算法类型
        int pregnant = json.optInt("pregnant", 0);//是否孕妇
        int onlyWeight = json.optInt("onlyWeight", 0);//是否只测体重

        // Reads the originalResistance* keys for resistanceOrg, while the impedance calculation
        // uses the resistance*kHz keys read above.
        String formattedResistance = formatResistanceValues(json);
        AlgType resolvedAlgType = new AlgType();

        // With no user, or no algorithm version on the user, the version is empty.
        resolvedAlgType.algVersion = info == null || info.getAlgVersion() == null ? "" : info.getAlgVersion();
        // The device's configured type is the default, and a nonzero algType in the packet
        // overrides it. The result objects below keep the raw packet value, which may be 0.
        resolvedAlgType.type = deviceInfo.getAlgType();
        if (algType != 0) {
            // 设备上报了算法类型时以设备为准
            resolvedAlgType.type = algType;
        }

        /*
         * 有timestamp时用当前时间减去timestamp得到时间差，
         * 设备上报了diffTime时直接使用diffTime
         */
        int diffTime = (int) (System.currentTimeMillis() / 1000 - timestamp);
        // Seconds between now and the packet timestamp: a timestamp 120 s old gives 120, and a
        // timestamp of 0 marks a live reading and gives 0. isNull is also true for a missing key,
        // so only a present, non-null diffTime overrides this, and a non-numeric one becomes -1.
        if (timestamp == 0) {
            diffTime = 0;
        }
        if (!json.isNull("diffTime")) {
            diffTime = json.optInt("diffTime", -1);
        }

        // Eight-electrode path: ten 20kHz and 100kHz readings feed the decode. Other op types use
        // the single resistance values.
        if (OpType.op_body_ble_eight == opType) {
            FormulasHelper helper = FormulasHelper.instance;
            // Built even for packets without a user, though only the user path passes it to the
            // decode.
            EnImpedance enImpedance = helper.getImpedance(originalResistanceLeftHand20kHz, originalResistanceRightHand20kHz,
                    originalResistanceLeftFoot20kHz, originalResistanceRightFoot20kHz, originalResistanceBody20kHz,
                    resistanceLeftHand100kHz, resistanceRightHand100kHz, resistanceLeftFoot100kHz, resistanceRightFoot100kHz,
                    resistanceBody100kHz);
            // 构造model
            XsBodyFatProTestInfo result = new XsBodyFatProTestInfo();
            XsBodyProInfo bodyProInfo = new XsBodyProInfo();
            // result and bodyProInfo keep the packet's raw algType, not resolvedAlgType.
            result.algType = algType;
            bodyProInfo.algType = algType;
            bodyProInfo.heartRate = heartRate;
            bodyProInfo.resistanceOrg = formattedResistance;
            // 整合结果
            result.setBodyInfo(bodyProInfo);
            result.setGram(gram);
            result.setPregnant(pregnant);
            result.setOnlyWeight(onlyWeight);
            result.setStable(stable);
            result.setDiffTime(diffTime);
            result.setDisplay(display);
            result.setUnit(unit);
            result.setTimestamp(timestamp);
            result.setUserId(pin);
            result.setDiv(div);
            result.setMapping(mapping);

            result.setOverload(overload);
            bodyProInfo.bhAMR = bhBMR;
            bodyProInfo.bhBoneRate = bhBoneRate;
            bodyProInfo.bhMuscleRate = bhMuscleRate;
            bodyProInfo.bhWaterRate = bhWaterRate;
            // Also stores a ", "-separated list of the ten readings in resistance, next to the
            // comma-only resistanceOrg string.
            initRes(resistanceLeftHand100kHz,
                    originalResistanceLeftHand20kHz,
                    resistanceRightHand100kHz,
                    originalResistanceRightHand20kHz,
                    resistanceLeftFoot100kHz,
                    originalResistanceLeftFoot20kHz,
                    resistanceRightFoot100kHz,
                    originalResistanceRightFoot20kHz,
                    resistanceBody100kHz,
                    originalResistanceBody20kHz,
                    bodyProInfo);
            // pin 0 or UNKNOWN_PIN means no user is attached. A finished or historical reading
            // goes to command listeners with state 0; a live one goes to resultWeight listeners
            // with the state set at the start of doParse.
            if (pin == 0 || pin == PinNormalizationHelper.UNKNOWN_PIN) {
                // 无用户的数据不计算体脂
                if (isFinished || diffTime != 0) {
                    state = 0;
                    invokeWeightCallback(ops, null, cmd, result);
                    return;
                }
                invokeWeightCallback(ops, CBType.resultWeight, null, result);
                return;
            }
            // The weight is written into the context's user object, so later reads of that user
            // see it; 65300 g becomes 65.3 kg.
            XsUserInfo userInfo = info;
            userInfo.setWeight((float) (gram / 1000));
            // Built after setWeight so the standard ranges use the new weight.
            Info baseInfo = getInfo(userInfo);
            // The decode returns the new state and fills bodyProInfo in place.
            state = helper.getBodyCompositionEightElectrodeDecode(userInfo, resolvedAlgType, enImpedance, heartRate, bodyProInfo, true);
            XsBodyProStandarInfo bodyStandard = helper.getStandardEightElectrodeDecode(baseInfo, resolvedAlgType);
            result.setBodyStandard(bodyStandard);
            // 0309型号不映射设备错误码
            if (!"0309".equals(deviceInfo.getModelId())) {
                // Runs after the decode, so any nonzero error code replaces the decode state,
                // while errorCode 0 keeps it.
                mapErrorCodeToState(errorCode, pin);// 错误码
            }
            if (isFinished || diffTime != 0) {
                // A finished packet with zero grams gets no body info or standard, so listeners
                // see only the weight fields.
                if (isFinished && gram == 0) {
                    bodyStandard = null;
                    bodyProInfo = null;
                    result.setBodyStandard(bodyStandard);
                    result.setBodyInfo(bodyProInfo);
                    invokeWeightCallback(ops, null, cmd, result);

                } else {
                    invokeWeightCallback(ops, null, cmd, result);
                }
                return;
            } else {
                invokeWeightCallback(ops, CBType.resultWeight, null, result);
            }
        } else {
            // 称重返回数据模型
            XsBodyFatTestInfo result = new XsBodyFatTestInfo();
            // 构造model
            result.setGram(gram);
            result.setDisplay(display + "");
            result.setUnit(unit);
            result.setDiv(div);
            result.setOverload(overload);
            result.setStable(stable);
            result.setDiffTime(diffTime);
            result.setUserId(pin);
            result.setAlgType(algType);
            result.setPregnant(pregnant);
            result.setOnlyWeight(onlyWeight);
            // bodyInfo and bodyStandard are attached before they are filled, so the formula calls
            // below update the objects the result already holds.
            XsBodyInfo bodyInfo = new XsBodyInfo();
            result.setBodyInfo(bodyInfo);
            bodyInfo.resistance = resistance;
            bodyInfo.resistance100k = resistance100k;
            bodyInfo.encode100k = encode100k;
            bodyInfo.heartRate = heartRate;
            bodyInfo.time = time;
            bodyInfo.encode = encode;
            XsBodyStandarInfo bodyStandard = new XsBodyStandarInfo();
            result.setBodyStandard(bodyStandard);
            // Same no-user rule as the eight-electrode path. History goes through sendHistoryData,
            // which hands the result to invokeWeightCallback with cmd and no persistent type.
            if (pin == 0 || pin == PinNormalizationHelper.UNKNOWN_PIN) {
                // 无用户的数据不计算体脂
                if (isFinished || diffTime != 0) {
                    state = 0;

                    sendHistoryData(ops, cmd, result);

                    return;
                }
                invokeWeightCallback(ops, CBType.resultWeight, null, result);
                return;
            }
            XsUserInfo userInfo = info;
            userInfo.setWeight((float) (gram / 1000));
            FormulasHelper formulasHelper = FormulasHelper.instance;
            // Uses resolvedAlgType.type and the device's xsId. The returned code becomes the
            // state, which mapErrorCodeToState may then override.
            state = formulasHelper.getFourResult(userInfo, bodyInfo, deviceInfo.getXsId(), resistance, resistance100k, heartRate, resolvedAlgType.type, true);
            // Takes the algorithm version from the user, not from resolvedAlgType.
            formulasHelper.getStandardFourEleAlgDecode(bodyStandard, resolvedAlgType.type, getInfo(userInfo), userInfo.getAlgVersion());
            mapErrorCodeToState(errorCode, pin);// 错误码
            // 设备上报的值为实际值的10倍
            if (bhBodyFatRate > 0) {
                // A value of zero or less counts as not reported and keeps the computed one; 235
                // becomes 23.5.
                bodyInfo.bhBodyFatRate = (float) bhBodyFatRate / 10f;
            }
            if (bhWaterRate > 0) {
                bodyInfo.bhWaterRate = (float) bhWaterRate / 10f;
            }
            if (bhMuscleRate > 0) {
                bodyInfo.bhMuscleRate = (float) bhMuscleRate / 10f;
            }
            if (bhBoneRate > 0) {
                bodyInfo.bhBoneRate = (float) bhBoneRate / 10f;
            }
            if (bhBMR > 0) {
                // 设备上报的代谢与计算的bhAMR相差不超过8时，bhAMR也使用设备值
                float bhAMR = bodyInfo.bhAMR;
                // Example: a computed bhAMR of 1502 and a device value of 1508 differ by 6, so
                // both become 1508. With a device value of 1520 the gap is 18, so only bhBMR takes
                // 1520 and bhAMR stays at 1502. The metabolic value is not divided by 10.
                if (Math.abs(bhAMR - bhBMR) <= 8f) {
                    bodyInfo.bhAMR = bhBMR;
                    bodyInfo.bhBMR = bhBMR;
                } else {
                    bodyInfo.bhBMR = bhBMR;
                }
            }
            if (isFinished || diffTime != 0) {
                sendHistoryData(ops, cmd, result);
                return;
            } else {
                invokeWeightCallback(ops, CBType.resultWeight, null, result);
            }
        }
    }


    /**
     * Sends a four-electrode result to command listeners for cmd only, with no persistent
     * callback.
     */
    private void sendHistoryData(List<ScaleOperation> ops, SendCmd cmd, XsBodyFatTestInfo result) {
        invokeWeightCallback(ops, null, cmd, result);
    }

    /**
     * Copies age, sex, activity level, height and the weight just set into the Info that the
     * standard-range helpers take.
     */
    private Info getInfo(XsUserInfo userInfo) {
        Info baseInfo = new Info();
        baseInfo.bhAge = userInfo.getAge();
        baseInfo.bhSex = userInfo.getSex();
        baseInfo.bhActivityLevel = userInfo.getActivityLevel();
        baseInfo.bhHeightCm = userInfo.getHeight();
        baseInfo.bhWeightKg = userInfo.getWeight();
        // 国家码156使用国内标准
        if (userInfo.getCountryCode() == 156) {
            baseInfo.bhNationality = "internal";
        } else {
            baseInfo.bhNationality = "external";
        }
        return baseInfo;
    }

    /**
     * 将设备上报的错误码映射为测量状态
     */
    private void mapErrorCodeToState(int errorCode, int pin) {
        // Any code outside 0 to 7 maps to the unknown failure.
        switch (errorCode) {
            case 0:
                break;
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
            default:
                state = SSdkCode.BODY_FAT_MEASUREMENT_FAILED_UNKNOWN.getCode();
                break;
        }
        // 同一用户5分钟内只上报一次手部错误，其余按成功处理
        if (state == SSdkCode.SP_BODY_FAT_MEASUREMENT_HAND_ERROR.getCode()) {
            // Locked on the map itself, so concurrent parses share one record per pin. Example: an
            // error at 0 ms is reported and stored, one at 120000 ms becomes SUCCESS, and one at
            // 400000 ms is reported again and resets the time. A pin with no entry counts from 0,
            // so its first error is reported.
            synchronized (spBodyfatRecord) {
                Long lastReportedAt = spBodyfatRecord.get(pin);
                if (lastReportedAt == null) {
                    lastReportedAt = 0l;
                }
                if (System.currentTimeMillis() - lastReportedAt > 5 * 60 * 1000) {
                    spBodyfatRecord.put(pin, System.currentTimeMillis());
                } else {
                    state = SSdkCode.SUCCESS.getCode();
                }
            }
        }
    }

    /**
     * 将八电极各部位阻抗拼成列表字符串
     */
    private static void initRes(int resistanceLeftHand100kHz, int originalResistanceLeftHand20kHz, int resistanceRightHand100kHz, int originalResistanceRightHand20kHz, int resistanceLeftFoot100kHz, int originalResistanceLeftFoot20kHz, int resistanceRightFoot100kHz, int originalResistanceRightFoot20kHz, int resistanceBody100kHz, int originalResistanceBody20kHz, XsBodyProInfo bodyProInfo) {
        // ArrayList.toString separates items with ", ", giving for example "[500, 520, ...]".
        ArrayList<Integer> resistanceList = new ArrayList<>();
        resistanceList.add(resistanceLeftHand100kHz);
        resistanceList.add(originalResistanceLeftHand20kHz);
        resistanceList.add(resistanceRightHand100kHz);
        resistanceList.add(originalResistanceRightHand20kHz);
        resistanceList.add(resistanceLeftFoot100kHz);
        resistanceList.add(originalResistanceLeftFoot20kHz);
        resistanceList.add(resistanceRightFoot100kHz);
        resistanceList.add(originalResistanceRightFoot20kHz);
        resistanceList.add(resistanceBody100kHz);
        resistanceList.add(originalResistanceBody20kHz);
        bodyProInfo.resistance = resistanceList.toString();
    }

    /**
     * desc: 回调体脂解析结果 参数：state，body
     */
    private void invokeWeightCallback(List<ScaleOperation> ops, CBType cb, SendCmd cmd, IData iData) {
        // A live result cancels the pending countdowns before any listener runs.
        if (cb == CBType.resultWeight) {
            cancelTimerTask();
        }
        // Only history-sync results get this check. A negative diff_time, or one larger than the
        // seconds elapsed since the fixed offset in the test, marks the result as a history error.
        if (cmd == SendCmd.D_BF_HISTORY_SYNC) {
            int diff_time = 0;
            if (iData instanceof XsBodyFatProTestInfo) {
                XsBodyFatProTestInfo convertData = ((XsBodyFatProTestInfo) iData);
                diff_time = convertData.getDiffTime();
            } else if (iData instanceof XsBodyFatTestInfo) {
                XsBodyFatTestInfo convertData = ((XsBodyFatTestInfo) iData);
                diff_time = convertData.diffTime;
            }
            if (System.currentTimeMillis() / 1000 - 946684800l < diff_time || diff_time < 0) {// < 2000.1.1 || diffTime < 0
                state = SSdkCode.BODY_FAT_MEASUREMENT_FAILED_HISTORY_ERROR.getCode();
            }
        }
        // The state is stamped on the result itself, so persistent listeners read it from iData
        // and command listeners read it from the wrapped payload.
        iData.state = state;
        if (cb != null) {
            // 处理持久性消息的回调
            for (ScaleOperation operation : ops) {
                ICallback callback = operation.getPersistenceTypeCallback(cb);
                if (callback != null) {
                    callback.onCall(iData);
                }
            }
        }
        if (cmd != null) {
            // 处理命令型回调
            XsBaseData baseData = new XsBaseData();
            baseData.setCode(SSdkCode.SUCCESS.getCode());
            baseData.setResponseData(iData);
            for (ScaleOperation operation : ops) {
                ICallback callback = operation.getCommandTypeCallback(cmd);
                if (callback != null) {
                    callback.onCall(baseData);
                }
            }
        }
    }

    /**
     * 按用户pin记录上次上报手部错误的时间
     */
    public Map<Integer, Long> spBodyfatRecord = new HashMap<>();


    /**
     * Identifies this parser as the scale body type.
     */
    @Override
    public ParseType getType() {
        return ParseType.scaleBody;
    }
}
