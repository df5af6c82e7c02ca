/*
 * Abstract base for body scales over BLE. Each operation becomes a Command built by CommandUtils,
 * which StringUtils.putCmdAndSend receives together with this operation and the caller's callback.
 * Many methods first call versionDebug, which encodes the command for the presenter's current
 * protocol and device id. If that encoding is null or empty, the callback gets VERSION_NOT_SUPPORT
 * at once and nothing is sent. setUserInfo stores the user in the shared presenter context, and
 * syncHistory without a user ID reads it back from there. That call therefore depends on a user
 * having been set earlier, or it reports USER_INFO_NOT_SET. The set...Callback methods register a
 * listener under a CBType instead of sending anything.
 */
package com.ss.bluetooth.sscore.operation.body;

import app.util.StringUtils;

import com.ss.bluetooth.callback.ICallback;
import com.ss.bluetooth.callback.UserCallback;
import com.ss.bluetooth.data.RemInfoResponse;
import com.ss.bluetooth.data.WiFiBean;
import com.ss.bluetooth.data.XsBaseData;
import com.ss.bluetooth.data.XsBodyTargetInfo;
import com.ss.bluetooth.data.XsEncodeUserInfo;
import com.ss.bluetooth.data.XsFunctionState;
import com.ss.bluetooth.data.XsSupportFunction;
import com.ss.bluetooth.data.XsUserInfo;
import com.ss.bluetooth.sscore.SdkPresenter;
import com.ss.bluetooth.sscore.command.Command;
import com.ss.bluetooth.sscore.command.CommandUtils;
import com.ss.bluetooth.sscore.operation.BodyScaleOperation;
import com.ss.bluetooth.ssenum.CBType;
import com.ss.bluetooth.ssenum.SSdkCode;

import java.util.ArrayList;
import java.util.List;

/**
 * BLE 设备
 */
public abstract class BodyBLEBodyScaleOperation<T> extends BodyScaleOperation<T> {

    /**
     * 添加用户信息
     *
     * @param info
     * @param callback
     */
    @Override
    public void setUserInfo(String id, XsUserInfo info, ICallback<XsBaseData<SSdkCode>> callback) {
        /*
         * 本地化个人信息
         */
        XsEncodeUserInfo xsEncodeUserInfo = XsEncodeUserInfo.init(info);
        //保存上下文用户信息
        SdkPresenter.getInstance().getContext().setInfo(info);
        String nick = info.getNickname();
        // The weight is scaled by ten and truncated by the int cast before it goes into the
        // command, so 60.57 becomes 605. The type, time and encoded resistance fields come from
        // the XsEncodeUserInfo built from the same info.
        Command command = CommandUtils.addUser(info.getUserId(), info.getSex(), info.getHeight(), info.getActivityLevel(), info.getUnit(), info.getAge(), (int) (info.getWeight() * 10), info.getGuest(),
                xsEncodeUserInfo.getType(), xsEncodeUserInfo.getTime(), xsEncodeUserInfo.getEncode(), xsEncodeUserInfo.getEncode100k(), nick);
        // The command object is passed twice, once as the thing to register and once as the thing
        // to send. setUserInfo has no versionDebug check.
        StringUtils.putCmdAndSend(command, this, callback, command);
    }

    /**
     * 同步历史记录,需要保存
     *
     * @param callback
     *         历史记录回调
     */
    @Override
    public void syncHistory(String id, ICallback<XsBaseData> callback) {
        // This reads the user that setUserInfo stored in the shared context.
        XsUserInfo info = SdkPresenter.getInstance().getContext().getInfo();
        // With no stored user, the callback gets USER_INFO_NOT_SET synchronously and no sync
        // command is sent.
        if (info == null) {
            XsBaseData baseData = new XsBaseData();
            baseData.setCode(SSdkCode.USER_INFO_NOT_SET.getCode());
            callback.onCall(baseData);
        } else {
            int userID = info.getUserId();
            Command command = CommandUtils.syncBodyHistory(userID);
            StringUtils.putCmdAndSend(command, this, callback, command);
        }
    }

    /**
     * 将蓝牙同步到手机
     *
     * @param userUD
     *         用户ID
     * @param callback
     *         回调接口
     */
    @Override
    public void syncHistory(String id, final int userUD, ICallback<XsBaseData> callback) {
        // A user ID of 0 means "use the context's user", which delegates to the overload above.
        // Any other value is sent as given, without comparing it to the stored user.
        if (userUD == 0) {
            syncHistory(id, callback);
        } else {
            Command command = CommandUtils.syncBodyHistory(userUD);
            StringUtils.putCmdAndSend(command, this, callback, command);
        }
    }

    /**
     * 同步时间
     *
     * @param callback
     */
    @Override
    public void syncDate(String id, final int type, ICallback<XsBaseData<SSdkCode>> callback) {
        // The date command takes no arguments and is sent without a versionDebug check.
        Command command = CommandUtils.createSyncDateCommand();
        StringUtils.putCmdAndSend(command, this, callback, command);
    }

    @Override
    public void bfSyncUserWeight(String id, String weight, ICallback<XsBaseData<SSdkCode>> callback) {

        // This empty result object is filled and returned only when versionDebug rejects the
        // command.
        XsBaseData data = new XsBaseData();
        Command command = CommandUtils.bfSyncUserWeight(weight);
        // This is the guard pattern used by most methods below. If the command cannot be encoded
        // for the current protocol, versionDebug has already answered the callback with
        // VERSION_NOT_SUPPORT, and returning here keeps the command from being registered or sent.
        if (versionDebug(id, command, callback, data)) {
            return;
        }
        StringUtils.putCmdAndSend(command, this, callback, command);
    }

    /**
     * 返回当前设备设置的功能
     *
     * @param id
     *         BLe ID
     * @param callback
     *         回调函数
     */
    @Override
    public void getSupportFunc(String id, ICallback<XsBaseData<XsSupportFunction>> callback) {

        // This method is typed for XsSupportFunction so the rejection result matches the
        // callback's declared type.
        XsBaseData<XsSupportFunction> data = new XsBaseData<>();

        Command command = CommandUtils.createFucSupport();
        if (versionDebug(id, command, callback, data)) {
            return;
        }
        StringUtils.putCmdAndSend(command, this, callback, command);
    }

    /**
     * @param id
     *         设备ID
     * @param callback
     *         回调函数
     */
    @Override
    public void setFunctionBaby(String id, boolean enable, ICallback<XsBaseData<Integer>> callback) {

        XsBaseData data = new XsBaseData();

        // The baby-mode toggle uses the same encode check before sending.
        Command command = CommandUtils.createFuncSetForBaby(enable);
        if (versionDebug(id, command, callback, data)) {
            return;
        }
        StringUtils.putCmdAndSend(command, this, callback, command);
    }

    /**
     * 设置心率功能开启关闭
     *
     * @param id
     *         设备ID
     * @param enable
     *         是否开启
     * @param callback
     *         回调函数
     */
    @Override
    public void setFunctionHeartRate(String id, boolean enable, ICallback<XsBaseData<Integer>> callback) {
        XsBaseData data = new XsBaseData();
        // The heart-rate toggle follows the same build, check and send order.
        Command command = CommandUtils.createFuncSetForHeart(enable);

        if (versionDebug(id, command, callback, data)) {
            return;
        }
        StringUtils.putCmdAndSend(command, this, callback, command);

    }

    /**
     * 获得 剩余电量
     *
     * @param id
     *         设备ID
     * @param callback
     *         电量回调
     */
    @Override
    public void getRemainingPower(String id, ICallback<XsBaseData<Integer>> callback) {
        XsBaseData data = new XsBaseData();
        // The battery query can also be rejected by protocol version.
        Command cmd = CommandUtils.createGetPowerQuery();

        if (versionDebug(id, cmd, callback, data)) {
            return;
        }
        StringUtils.putCmdAndSend(cmd, this, callback, cmd);
    }

    /**
     * 获取刷新wifi配网列表
     *
     * @param id
     *         蓝牙对应id
     * @param index
     *         查询类型
     * @param callback
     *         返回wifi列表回调
     */
    @Override
    public void getWifiList(String id, int index, ICallback<List<WiFiBean>> callback) {

        Command command = CommandUtils.createGetWiFiCommand(index);
        // This repeats versionDebug's encode check inline, because this callback expects a
        // List<WiFiBean> rather than an XsBaseData.
        byte[] bs = command.parse(SdkPresenter.getInstance().protocol, id);
        if (bs == null || bs.length == 0) {
            // An unsupported protocol yields an empty list, so the caller sees the same result as
            // a scan that found no networks.
            callback.onCall(new ArrayList<WiFiBean>());
            return;
        }
        StringUtils.putCmdAndSend(command, this, callback, command);
    }

    /**
     * 配置wifi信息
     *
     * @param name
     *         wifi名称
     * @param pwd
     *         wifi密码
     * @param po
     *         位置
     * @param callback
     *         返回回调
     */
    @Override
    public void configWifi(String id, String name, String pwd, String po, int type, ICallback<XsBaseData<SSdkCode>> callback) {

        XsBaseData data = new XsBaseData();

        // Name, password, position and type all go into one command, and the whole command is
        // checked against the protocol.
        Command command = CommandUtils.createWifiConfig(name, pwd, po, type);
        if (versionDebug(id, command, callback, data)) {
            return;
        }
        StringUtils.putCmdAndSend(command, this, callback, command);
    }

    /**
     * 查询wifi配网状态
     */
    public void getWifiConfigState(String id, ICallback<XsBaseData<Integer>> callback) {
        XsBaseData data = new XsBaseData();
        // The Wi-Fi configuration state query is also guarded by protocol version.
        Command command = CommandUtils.createWifiConfigStateQuery();
        if (versionDebug(id, command, callback, data)) {
            return;
        }
        StringUtils.putCmdAndSend(command, this, callback, command);
    }


    /**
     * 设置接收稳定值和历史数据回调
     */

    @Override
    public void setStateCallback(String id, ICallback<XsBaseData<Integer>> callback) {
        XsBaseData data = new XsBaseData();
        // No command is sent; the callback is only stored under CBType.scaleState.
        putCallback(CBType.scaleState, callback);

    }

    /**
     * 查询所有用户信息
     */
    @Override
    public void getAllUser(String id, UserCallback callback) {
        Command cmd = CommandUtils.queryAllUsers();
        // This UserCallback overload registers and sends in two separate steps rather than through
        // putCmdAndSend. The order is the same: registration comes before sending.
        putCmd(cmd.getCmd(), callback);
        SdkPresenter.getInstance().sendCommand(cmd);
    }

    @Override
    public void getAllUser(String id, ICallback callback) {
        Command cmd = CommandUtils.queryAllUsers();
        // This raw-ICallback overload builds the same query and uses putCmdAndSend.
        StringUtils.putCmdAndSend(cmd, this, callback, cmd);
    }

    @Override
    public void removeUser(String id, int userID, ICallback<XsBaseData<SSdkCode>> callback) {
        Command cmd = CommandUtils.delUser(userID);
        // Removing a single user skips the versionDebug check, unlike removing all users below.
        StringUtils.putCmdAndSend(cmd, this, callback, cmd);
    }

    @Override
    public void removeAllUser(String id, ICallback<XsBaseData<SSdkCode>> callback) {

        XsBaseData data = new XsBaseData();

        // Removing every user is guarded by protocol version.
        Command cmd = CommandUtils.createBodyRemoveAllUser();
        if (versionDebug(id, cmd, callback, data)) {
            return;
        }
        StringUtils.putCmdAndSend(cmd, this, callback, cmd);
    }

    @Override
    public void wifiOTA(String id, String address, ICallback<XsBaseData<SSdkCode>> cb) {

        XsBaseData data = new XsBaseData();

        // The OTA address is embedded in the command, so the encode check covers the address as
        // well.
        Command command = CommandUtils.createWifiOTA(address);
        if (versionDebug(id, command, cb, data)) {
            return;
        }
        StringUtils.putCmdAndSend(command, this, cb, command);
    }

    /**
     * 过升级状态回传
     */
    @Override
    public void setWifiOTAStateCallback(String id, ICallback<XsBaseData<Integer>> callback) {
        XsBaseData data = new XsBaseData();
        // Only a listener registration under CBType.wifiOTAState; nothing goes to the device.
        putCallback(CBType.wifiOTAState, callback);

    }

    /**
     * wifi状态回调
     */
    @Override
    public void setWifiStateCallback(String id, ICallback<XsBaseData<Integer>> callback) {
        XsBaseData data = new XsBaseData();
        // Only a listener registration under CBType.wifiState.
        putCallback(CBType.wifiState, callback);

    }


    @Override
    public void setFunctionPet(String id, boolean enable, ICallback<XsBaseData<Integer>> callback) {
        XsBaseData data = new XsBaseData();
        // The pet-mode toggle uses the standard guard.
        Command command = CommandUtils.setFunctionPet(enable);
        if (versionDebug(id, command, callback, data)) {
            return;
        }
        StringUtils.putCmdAndSend(command, this, callback, command);
    }

    @Override
    public void setFunctionWakeUp(String id, boolean enable, ICallback<XsBaseData<Integer>> callback) {

        XsBaseData data = new XsBaseData();

        // The wake-up toggle uses the standard guard.
        Command command = CommandUtils.setFunctionWakeUp(enable);
        if (versionDebug(id, command, callback, data)) {
            return;
        }
        StringUtils.putCmdAndSend(command, this, callback, command);
    }

    @Override
    public void getVoiceVolume(String id, ICallback<XsBaseData<Integer>> callback) {
        XsBaseData data = new XsBaseData();
        // The volume query uses the standard guard.
        Command command = CommandUtils.getVoiceVolume();
        if (versionDebug(id, command, callback, data)) {
            return;
        }
        StringUtils.putCmdAndSend(command, this, callback, command);
    }

    @Override
    public void setVoiceVolume(String id, int vol, ICallback<XsBaseData<Integer>> callback) {
        XsBaseData data = new XsBaseData();
        // The volume value is passed to setVoiceVolume unchanged.
        Command command = CommandUtils.setVoiceVolume(vol);
        if (versionDebug(id, command, callback, data)) {
            return;
        }
        StringUtils.putCmdAndSend(command, this, callback, command);
    }

    /**
     * 同步智能方案信息
     */
    @Override
    public void syncRemInfo(String id, int year, int month, int day, float value, List<Integer> is, ICallback<XsBaseData<RemInfoResponse>> callback) {
        XsBaseData data = new XsBaseData();
        // The date parts, the value and the integer list all go into a single command, and the
        // whole command is checked against the protocol.
        Command command = CommandUtils.syncRemInfo(year, month, day, value, is);
        if (versionDebug(id, command, callback, data)) {
            return;
        }
        StringUtils.putCmdAndSend(command, this, callback, command);
    }

    /**
     * 查询智能方案信息
     */
    @Override
    public void queryRemInfo(String id, int pin, ICallback<XsBaseData<RemInfoResponse>> callback) {
        XsBaseData data = new XsBaseData();
        // The pin selects which entry to query.
        Command command = CommandUtils.queryRemInfo(pin);
        if (versionDebug(id, command, callback, data)) {
            return;
        }
        StringUtils.putCmdAndSend(command, this, callback, command);
    }

    /**
     * 同步APP绑定状态
     */
    @Override
    public void syncAppBind(String id, int blind, ICallback<XsBaseData<Integer>> callback) {
        XsBaseData data = new XsBaseData();
        // The binding value is forwarded as given.
        Command command = CommandUtils.syncAppBind(blind);
        if (versionDebug(id, command, callback, data)) {
            return;
        }
        StringUtils.putCmdAndSend(command, this, callback, command);
    }

    @Override
    public void syncUserName(String id, int pin, int type, String name, ICallback<XsBaseData<Integer>> callback) {
        XsBaseData data = new XsBaseData();
        // Pin, type and name are encoded together, so a name that cannot be encoded is rejected
        // like an unsupported protocol.
        Command command = CommandUtils.syncUserName(pin, type, name);
        if (versionDebug(id, command, callback, data)) {
            return;
        }
        StringUtils.putCmdAndSend(command, this, callback, command);
    }

    @Override
    public void getFunctionState(String id, ICallback<XsBaseData<XsFunctionState>> callback) {
        XsBaseData data = new XsBaseData();
        // The function-state query uses the standard guard.
        Command command = CommandUtils.getFunctionState();
        if (versionDebug(id, command, callback, data)) {
            return;
        }
        StringUtils.putCmdAndSend(command, this, callback, command);
    }

    @Override
    public void syncUserTarget(String id, int pin, int type, long startTime, long endTime, float originalWeight, float targetWeight, long weightTime, float weightStatus, float originalFat, float targetFat, long fatTime, float fatStatus, ICallback<XsBaseData<XsBodyTargetInfo>> callback) {
        XsBaseData data = new XsBaseData();
        // Every target field is forwarded in the same order it was received; only the id and
        // callback are dropped.
        Command command = CommandUtils.syncUserTarget(pin, type, startTime, endTime, originalWeight, targetWeight, weightTime, weightStatus, originalFat, targetFat, fatTime, fatStatus);
        if (versionDebug(id, command, callback, data)) {
            return;
        }
        StringUtils.putCmdAndSend(command, this, callback, command);

    }

    @Override
    public void syncSevenDayData(String id, int type, String list, ICallback<XsBaseData<Integer>> callback) {
        XsBaseData data = new XsBaseData();
        // The list string is passed through as given.
        Command command = CommandUtils.syncSevenDayData(type, list);
        if (versionDebug(id, command, callback, data)) {
            return;
        }
        StringUtils.putCmdAndSend(command, this, callback, command);

    }

    @Override
    public void setFunctionSmallWeight(String id, boolean enable, ICallback<XsBaseData<Integer>> callback) {
        XsBaseData data = new XsBaseData();
        // The small-weight toggle uses the standard guard.
        Command command = CommandUtils.setFunctionSmallWeight(enable);
        if (versionDebug(id, command, callback, data)) {
            return;
        }
        StringUtils.putCmdAndSend(command, this, callback, command);

    }

    @Override
    public void setFunctionOnlyWeight(String id, boolean enable, ICallback<XsBaseData<Integer>> callback) {

        XsBaseData data = new XsBaseData();
        // The weight-only toggle uses the standard guard.
        Command command = CommandUtils.setFunctionOnlyWeight(enable);
        if (versionDebug(id, command, callback, data)) {
            return;
        }
        StringUtils.putCmdAndSend(command, this, callback, command);

    }

    @Override
    public void setFunctionVoiceSet(String id, boolean is, ICallback<XsBaseData<Integer>> callback) {
        XsBaseData data = new XsBaseData();
        // The voice-setting toggle uses the standard guard.
        Command command = CommandUtils.setFunctionVoiceSet(is);
        if (versionDebug(id, command, callback, data)) {
            return;
        }
        StringUtils.putCmdAndSend(command, this, callback, command);
    }

    @Override
    public void setFunctionByType(String id, int type, boolean is, ICallback<XsBaseData<Integer>> callback) {
        XsBaseData data = new XsBaseData();
        // This generic toggle sends whichever function the type selects, with the same encode
        // check as the dedicated setters.
        Command command = CommandUtils.setFunctionByType(type, is);
        if (versionDebug(id, command, callback, data)) {
            return;
        }
        StringUtils.putCmdAndSend(command, this, callback, command);
    }


    /**
     * 命令在当前协议下无法生成时回调版本不支持
     */
    private boolean versionDebug(String identifier, Command command, ICallback callback, XsBaseData data) {
        // The command is encoded for the presenter's current protocol and device id only to test
        // whether encoding is possible; the bytes are then discarded.
        byte[] bs = command.parse(SdkPresenter.getInstance().protocol, identifier);
        // A null or empty result counts as unsupported.
        if (bs == null || bs.length == 0) {
            data.setCode(SSdkCode.VERSION_NOT_SUPPORT.getCode());
            callback.onCall(data);
            // True tells the caller the callback has already been answered, so it must return
            // without sending.
            return true;
        }
        return false;
    }
}
