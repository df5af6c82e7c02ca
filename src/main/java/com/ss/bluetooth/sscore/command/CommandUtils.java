/*
 * Static factories that each pick one SendCmd and encode their arguments as a JSON object string.
 * That string is the param that Command.parse later hands to Protocol with a random code. Commands
 * without arguments carry an empty string. Map-based builders go through toJson, and the others
 * fill a JSONObject directly; in both cases a JSONException is printed and the partly filled
 * object is still used. Some builders scale decimals before sending, and addUser checks the
 * nickname first and returns null when the check fails.
 */
package com.ss.bluetooth.sscore.command;

import com.ss.bluetooth.blecore.scans.constants.ImpedanceDecryptUtils;
import com.ss.bluetooth.ssenum.cmd.SendCmd;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CommandUtils {
    /**
     * 获取厨房秤支持的单位
     */
    public static Command getKitchenSupportUnits() {
        // An empty string, not null, marks a command with no arguments; Command.parse returns null
        // for a null param, so these still get encoded.
        return new Command(SendCmd.D_KC_SUPPORT_UNIT, "");
    }

    /**
     * 厨房秤归零
     */
    public static Command zeroClearing() {
        return new Command(SendCmd.D_KC_ZERO, "");
    }

    /**
     * @param unit 单位
     */
    public static Command kitchenChangeUnit(int unit) {
        Map<String, Object> params = new HashMap<>();
        // Map-based builders go through toJson, so this yields an object with one unit key, e.g.
        // {"unit":2} for 2.
        params.put("unit", unit);
        return new Command(SendCmd.D_KC_CHANGE_UNIT, toJson(params));
    }

    /**
     * 生成消息的随机码
     *
     * @param random 随机码
     */
    public static Command randomCode(String random) {
        JSONObject object = new JSONObject();
        try {
            object.put("random", random);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The random text goes under the random key; a null random drops the key and leaves {}.
        return new Command(SendCmd.D_BF_RANDOM_CODE, object.toString());
    }

    // 设置
    /**
     * 重置体脂秤
     */
    public static Command createResetCommand() {
        return new Command(SendCmd.D_BF_RESET, "");
    }

    /**
     * 体脂秤开启HR功能
     *
     * @param isOpen
     */
    public static Command createFuncSetForHeart(boolean isOpen) {
        // Heart rate is function type 1 of the shared D_BF_FUNCTION_SET command; the other
        // switches below differ only in this number.
        return setFunctionByType(1, isOpen);
    }

    public static Command setFunctionByType(int type, boolean isOpen) {
        // One command serves every switch: the type number picks the function and isOpen turns it
        // on or off, e.g. type 2 with true gives a type of 2 and an isOpen of true.
        JSONObject object = new JSONObject();
        try {
            object.put("type", type);
            object.put("isOpen", isOpen);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return new Command(SendCmd.D_BF_FUNCTION_SET, object.toString());
    }

    /**
     * 体脂秤开启宝宝功能
     *
     * @param isOpen
     */
    public static Command createFuncSetForBaby(boolean isOpen) {
        return setFunctionByType(2, isOpen);
    }

    /**
     * 开启体脂称秤体模式
     *
     * @param isOpen
     */
    public static Command createFuncSetForBalance(boolean isOpen) {
        return setFunctionByType(3, isOpen);
    }

    /**
     * 设置称重唤醒
     *
     * @param isOpen
     */
    public static Command setFunctionWakeUp(boolean isOpen) {
        return setFunctionByType(4, isOpen);
    }

    /**
     * 设置称重播报开关
     *
     * @param isOpen
     */
    public static Command setFunctionVoiceSet(boolean isOpen) {
        return setFunctionByType(5, isOpen);
    }

    /**
     * 设置小物模式
     *
     * @param isOpen
     */
    public static Command setFunctionSmallWeight(boolean isOpen) {
        return setFunctionByType(6, isOpen);
    }

    /**
     * 设置只开秤重功能
     *
     * @param isOpen
     */
    public static Command setFunctionOnlyWeight(boolean isOpen) {
        return setFunctionByType(7, isOpen);
    }


    /**
     * 设置只开宠物模式
     *
     * @param isOpen
     */
    public static Command setFunctionPet(boolean isOpen) {
        // Pet mode is function type 9 on the same switch command as the builders above.
        return setFunctionByType(9, isOpen);
    }

    /**
     * 重量同步
     *
     * @param weight
     */
    public static Command bfSyncUserWeight(String weight) {
        // The weight text itself is the param, not wrapped in JSON; a null weight throws
        // NullPointerException from toString here instead of returning a Command.
        return new Command(SendCmd.D_BF_SYNC_USER_WEIGHT, weight.toString());
    }

    // 数据相关
    /**
     * 同步时间
     */
    public static Command createSyncDateCommand() {
        JSONObject object = new JSONObject();
        try {
            // Time zone is the current offset in minutes. Time is Unix seconds, so 1,700,000,000,123
            // ms becomes 1700000000.
            object.put("timezoneMinute", getTimezoneMinute());
            object.put("time", System.currentTimeMillis() / 1000);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return new Command(SendCmd.D_BF_SYNC_DATE, object.toString());
    }

    /**
     * sync user name
     *
     * @param pin  int
     * @param type int
     * @param name String
     * @return command
     */
    public static Command syncUserName(int pin, int type, String name) {
        JSONObject object = new JSONObject();
        try {
            // A null name leaves the name key out, because JSONObject.put with a null value
            // removes the key.
            object.put("pin", pin);
            object.put("type", type);
            object.put("name", name);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return new Command(SendCmd.D_BF_SYNC_USER_NAME, object.toString());
    }

    /**
     * sync user target
     *
     * @param pin                int
     * @param type               int
     * @param startTime          long
     * @param endTime            long
     * @param originalWeightData float
     * @param targetWeightData   float
     * @param weightTime         long
     * @param weightStatus       float
     * @param originalFatData    float
     * @param targetFatData      float
     * @param fatTime            long
     * @param fatStatus          float
     */
    public static Command syncUserTarget(
            int pin,
            int type,
            long startTime,
            long endTime,
            float originalWeightData,
            float targetWeightData,
            long weightTime,
            float weightStatus,
            float originalFatData,
            float targetFatData,
            long fatTime,
            float fatStatus
    ) {
        JSONObject object = new JSONObject();
        try {
            // pin, type and the start and end times pass through unchanged; only the measurement
            // fields below are scaled.
            object.put("pin", pin);
            object.put("type", type);
            object.put("startTime", startTime);
            object.put("endTime", endTime);
            // Weights and weight status are scaled by 100 and fat values by 10, but they stay
            // floats rather than being rounded: 65.5 becomes 6550.0 and 20.5 becomes 205.0.
            object.put("originalWeight", originalWeightData * 100.0f);
            object.put("targetWeight", targetWeightData * 100.0f);
            object.put("weightTime", weightTime);
            object.put("weightStatus", weightStatus * 100.0f);
            object.put("originalFat", originalFatData * 10.0f);
            object.put("targetFat", targetFatData * 10.0f);
            object.put("fatTime", fatTime);
            object.put("fatStatus", fatStatus * 10.0f);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return new Command(SendCmd.D_BF_SYNC_USER_TARGET, object.toString());
    }

    /**
     * 求秤状态查询
     */
    public static Command getFunctionState() {
        return new Command(SendCmd.D_BF_FUNCTION_STATE, "");
    }

    public static Command syncBodyHistoryUnknown() {
        Map<String, Object> params = new HashMap<>();
        // Asks for history with the fixed pin 0xFFFF instead of a user's pin, on the same
        // D_BF_HISTORY_SYNC command that syncBodyHistory uses.
        params.put("pin", 0xFFFF);
        return new Command(SendCmd.D_BF_HISTORY_SYNC, toJson(params));
    }

    /**
     * 脉压查询数据同步
     */
    public static Command syncRemInfo(
            int type, int total,
            int current, float weight,
            List<Integer> pressList) {
        JSONObject object = new JSONObject();
        try {
            // Each raw value goes through makeRealBodyImpedance, is scaled by 10 and then
            // truncated toward zero, so a converted 512.37 becomes 5123; a null list gives an
            // empty array.
            ArrayList<Integer> value = new ArrayList<>();
            if (pressList != null) {
                for (Integer bodyHistory : pressList) {
                    float bodyPressValue = ImpedanceDecryptUtils.INSTANCE.makeRealBodyImpedance(bodyHistory) * 10.0f;
                    value.add((int) bodyPressValue);
                }
            }
            // This sends type 1 where queryRemInfo sends 0 on the same command; the method's type
            // argument is stored under the pin key.
            object.put("type", 1);
            object.put("pin", type);
            object.put("total", total);
            object.put("current", current);
            // Weight is scaled by 100 and truncated: 60.25 becomes 6025, and 60.259 also becomes
            // 6025.
            object.put("weight", (int) (weight * 100.0f));
            JSONArray list = new JSONArray();
            for (Integer integer : value) {
                list.put(integer);
            }
            object.put("list", list);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return new Command(SendCmd.D_BF_SYNC_REM_INFO, object.toString());
    }

    /**
     * 脉压查询数据同步
     */
    public static Command queryRemInfo(int pin) {
        JSONObject object = new JSONObject();
        try {
            // Same command as syncRemInfo, but with type 0, the given pin, and zero or empty
            // values in every other field.
            object.put("type", 0);
            object.put("pin", pin);
            object.put("total", 0);
            object.put("current", 0);
            object.put("weight", 0);
            object.put("list", new ArrayList<Integer>());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return new Command(SendCmd.D_BF_SYNC_REM_INFO, object.toString());
    }

    /**
     * 重量GET
     *
     * @param pin
     */
    public static Command syncBodyHistory(int pin) {
        Map<String, Object> params = new HashMap<>();
        // Same command as syncBodyHistoryUnknown, but with the caller's pin.
        params.put("pin", pin);
        return new Command(SendCmd.D_BF_HISTORY_SYNC, toJson(params));
    }

    /**
     * 应用内绑定用户
     *
     * @param type
     */
    public static Command syncAppBind(int type) {
        JSONObject object = new JSONObject();
        try {
            // The type argument is sent under the step key.
            object.put("step", type);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return new Command(SendCmd.D_BF_SYNC_APP_BIND, object.toString());
    }

    /**
     * 同步近7日数据
     *
     * @param pin  user id
     * @param list 7days data,json string
     */
    public static Command syncSevenDayData(int pin, String list) {
        JSONObject object = new JSONObject();
        try {
            // A null or empty list text sends an empty array. Otherwise the text is parsed; if it
            // is not a valid JSON array, the exception also skips the type put below and leaves
            // the param as {}.
            if (list == null || list.isEmpty()) {
                object.put("list", new ArrayList<Integer>());
            } else {
                object.put("list", new JSONArray(list));
            }
            // The pin argument is sent under the type key.
            object.put("type", pin);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return new Command(SendCmd.D_BF_SYNC_SEVEN_DAY_DATA, object.toString());
    }

    /*
     * 获取音量
     */
    public static Command getVoiceVolume() {
        return new Command(SendCmd.D_BF_GET_VOICE_VOLUME, "");
    }

    /**
     * 录入音量
     */
    public static Command setVoiceVolume(int value) {
        JSONObject object = new JSONObject();
        try {
            // The volume is sent as given, without any range check here.
            object.put("volume", value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return new Command(SendCmd.D_BF_SET_VOICE_VOLUME, object.toString());
    }

    // 指令
    /**
     * 获取秤支持的功能
     */
    public static Command createFucSupport() {
        return new Command(SendCmd.D_BF_GET_FUNCTION, "");
    }

    /**
     * 查询电量
     */
    public static Command createGetPowerQuery() {
        return new Command(SendCmd.D_BF_GET_POWER, "");
    }

    /**
     * 获取WiFi SSID列表
     *
     * @param zone
     */
    public static Command createGetWiFiCommand(int zone) {
        JSONObject object = new JSONObject();
        try {
            object.put("zone", zone);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return new Command(SendCmd.D_BF_GET_WIFI_LIST, object.toString());
    }

    /**
     * 配网完成，将SSID,psd下发体脂
     */
    public static Command createWifiConfig(String ssid, String psd, String address, int port) {
        JSONObject object = new JSONObject();
        try {
            object.put("ssid", ssid);
            // The password goes under the psw key. A null ssid, password or address leaves its key
            // out, because JSONObject.put with a null value removes the key.
            object.put("psw", psd);
            object.put("address", address);
            object.put("port", port);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return new Command(SendCmd.D_BF_WIFI_CONFIG, object.toString());
    }

    /**
     * 查询配网状态
     */
    public static Command createWifiConfigStateQuery() {
        return new Command(SendCmd.D_BF_WIFI_CONFIG_STATE, "");
    }

    /**
     * 获取秤新固件
     *
     * @param address
     */
    public static Command createWifiOTA(String address) {
        JSONObject object = new JSONObject();
        try {
            object.put("address", address);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return new Command(SendCmd.D_BF_WIFI_OTA, object.toString());
    }

    /**
     * 同步用户
     *
     * @param pin      int
     * @param sex      int
     * @param height   float
     * @param activity int
     * @param unit     int
     * @param age      int
     * @param weight   int
     * @param guest    int
     * @param type     int
     * @param time     long
     * @param encode   int
     * @param encode100      int
     * @param nickName 昵称(<=10个字符,<=20字节)
     */
    public static Command addUser(
            int pin,
            int sex,
            float height,
            int activity,
            int unit,
            int age,
            int weight,
            int guest,
            int type,
            long time,
            int encode,
            int encode100,
            String nickName
    ) {
        JSONObject object = new JSONObject();
        try {
            // An invalid nickname throws here and is caught below, so the caller gets null instead
            // of a Command; this is the only builder in the class that can return null.
            if (nickName != null && !validateNickname(nickName)) {
                throw new IllegalArgumentException("昵称格式不正确：字符长度不能超过10个字符，字节长度不能超过20字节");
            }
            // Every field goes through unscaled, unlike syncUserTarget: height stays a float, e.g.
            // 172.5, and the rest are ints or a long.
            object.put("pin", pin);
            object.put("sex", sex);
            object.put("height", height);
            object.put("activity", activity);
            object.put("unit", unit);
            object.put("age", age);
            object.put("weight", weight);
            object.put("guest", guest);
            object.put("type", type);
            object.put("time", time);
            object.put("encode", encode);
            // The encode100 argument is sent under the encode100k key.
            object.put("encode100k", encode100);
            // A nickname made only of spaces passes validation if it is short enough, but it is
            // left out of the payload, as a null one is.
            if (nickName != null && !nickName.trim().isEmpty()) {
                object.put("nickName", nickName);
            }
            // Built inside the try, so any failure above skips it and falls through to the null
            // return.
            return new Command(SendCmd.D_BF_USER_SYNC_ADD, object.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
        // Reached only when the try block threw.
        return null;
    }

    /**
     * 根据index删除
     *
     * @param pin
     */
    public static Command delUser(int pin) {
        Map<String, Object> params = new HashMap<>();
        params.put("pin", pin);
        // Removes one user by pin, using the same single pin key shape as the history commands.
        return new Command(SendCmd.D_BF_USER_SYNC_DEL, toJson(params));
    }

    /**
     * 清楚所有用户
     */
    public static Command createBodyRemoveAllUser() {
        return new Command(SendCmd.D_BF_REMOVE_ALL_USER, "");
    }

    /**
     * 数据同步
     */
    public static Command queryAllUsers() {
        return new Command(SendCmd.D_BF_USER_GET_ALL, "");
    }

    /**
     * 获取宝宝秤支持的功能
     */
    public static Command babyFunc() {
        return new Command(SendCmd.D_BB_SUPPORT_FUNC, "");
    }

    /**
     * 宝宝秤同步时间
     *
     * @param year   int
     * @param day    int
     * @param hour   int
     * @param minute int
     * @param second int
     */
    public static Command babySyncDate(
            int year,
            int day,
            int hour,
            int minute,
            int second
    ) {
        Map<String, Object> params = new HashMap<>();
        params.put("year", year);
        // The date arrives already split into parts, and each part goes out unchanged under its
        // own key.
        params.put("day", day);
        params.put("hour", hour);
        params.put("minute", minute);
        params.put("second", second);
        return new Command(SendCmd.D_BB_SYNC_DATE, toJson(params));
    }

    /**
     * @param unit int
     */
    public static Command babyChangeUnit(int unit) {
        Map<String, Object> params = new HashMap<>();
        params.put("unit", unit);
        return new Command(SendCmd.D_BB_CHANGE_UNIT, toJson(params));
    }

    /**
     * @param pin int
     */
    public static Command babyChangeUser(int pin) {
        Map<String, Object> params = new HashMap<>();
        params.put("pin", pin);
        return new Command(SendCmd.D_BB_CHANGE_USER, toJson(params));
    }

    /**
     * 历史数据上传
     *
     * @param pin user id
     */
    public static Command syncBabyHistory(int pin) {
        Map<String, Object> params = new HashMap<>();
        params.put("pin", pin);
        return new Command(SendCmd.D_BB_HISTORY_SYNC, toJson(params));
    }

    public static Command lock() {
        return new Command(SendCmd.D_BB_WEIGHT_HOLD, "");
    }

    /**
     * random_key校验
     */
    public static Command REDCheckResult(boolean isValid) {
        JSONObject object = new JSONObject();
        try {
            // The outcome of the random-key check travels as the boolean valid, e.g.
            // {"valid":true}.
            object.put("valid", isValid);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return new Command(SendCmd.D_BF_CHECK_RESULT, object.toString());
    }

    /**
     * 卷尺更改单位
     */
    public static Command createTapChangeUnit(int unit) {
        Map<String, Object> params = new HashMap<>();
        params.put("unit", unit);
        return new Command(SendCmd.D_TAP_CHANGE_UNIT, toJson(params));
    }

    /**
     * 握力计更改单位
     */
    public static Command gripChangeUnit(int unit) {
        Map<String, Object> params = new HashMap<>();
        params.put("unit", unit);
        return new Command(SendCmd.D_GRIP_CHANGE_UNIT, toJson(params));
    }

    /**
     * 握力计归零，target 为空时不下发
     */
    public static Command gripZeroClearing(int model, Integer target) {
        Map<String, Object> params = new HashMap<>();
        // model is always sent, so gripZeroClearing(1, null) gives {"model":1}.
        params.put("model", model);
        if (target != null) {
            params.put("target", target);
        }
        return new Command(SendCmd.D_GRIP_ZERO, toJson(params));
    }

    /**
     * 握力计设置用户信息
     */
    public static Command gripUserInfo(int age, int gender) {
        Map<String, Object> params = new HashMap<>();
        params.put("age", age);
        params.put("gender", gender);
        return new Command(SendCmd.D_GRIP_USER_INFO, toJson(params));
    }

    /**
     * 厨房秤添加用户
     */
    public static Command kitchenAddUser(String userId, int height, int age, int sex) {
        Map<String, Object> params = new HashMap<>();
        // userId is a string; if it is null, toJson's put drops that key.
        params.put("userId", userId);
        params.put("height", height);
        params.put("age", age);
        params.put("sex", sex);
        return new Command(SendCmd.D_KC_ADD_USER, toJson(params));
    }

    /**
     * 厨房秤工作状态
     */
    public static Command kitchenWorkState(int state) {
        Map<String, Object> params = new HashMap<>();
        params.put("state", state);
        return new Command(SendCmd.D_KC_WORK_STATE, toJson(params));
    }

    /**
     * 厨房秤背光
     */
    public static Command kitchenBacklight(int led) {
        Map<String, Object> params = new HashMap<>();
        params.put("led", led);
        return new Command(SendCmd.D_KC_BACKLIGHT, toJson(params));
    }

    /**
     * 厨房秤校准（克）
     */
    public static Command kitchenCalibration(int grams) {
        Map<String, Object> params = new HashMap<>();
        params.put("grams", grams);
        return new Command(SendCmd.D_KC_CALIBRATION, toJson(params));
    }

    /**
     * 厨房秤查询配网状态
     */
    public static Command kitchenWifiState() {
        return new Command(SendCmd.D_KC_WIFI_CONFIG_STATE, "");
    }

    /**
     * 厨房秤获取WiFi列表
     */
    public static Command kitchenWifiList() {
        return new Command(SendCmd.D_KC_GET_WIFI_LIST, "");
    }

    /**
     * 厨房秤配网，字段同 createWifiConfig
     */
    public static Command kitchenWifiConfig(String ssid, String psd, String address, int port) {
        // Same keys as createWifiConfig, but built through toJson; a null value still drops its
        // key, because toJson calls the same JSONObject.put.
        Map<String, Object> params = new HashMap<>();
        params.put("ssid", ssid);
        params.put("psw", psd);
        params.put("address", address);
        params.put("port", port);
        return new Command(SendCmd.D_KC_WIFI_CONFIG, toJson(params));
    }

    /**
     * 厨房秤同步热量：总热量、剩余热量
     */
    public static Command syncCalorie(double total, double residual) {
        Map<String, Object> params = new HashMap<>();
        // A NaN or infinite value makes JSONObject.put throw inside toJson; the loop then stops,
        // and only the keys added before it are sent.
        params.put("total", total);
        params.put("residual", residual);
        return new Command(SendCmd.D_KC_SYNC_CALORIE, toJson(params));
    }

    /**
     * 厨房秤同步营养素（克）
     */
    public static Command syncFoodNutrition(double protein, double fat, double carb) {
        Map<String, Object> params = new HashMap<>();
        // Grams are sent as doubles without rounding, so 12.5 stays 12.5; a NaN meets the same
        // toJson behavior described for syncCalorie.
        params.put("protein", protein);
        params.put("fat", fat);
        params.put("carb", carb);
        return new Command(SendCmd.D_KC_SYNC_NUTRITION, toJson(params));
    }

    public static int getTimezoneMinute() {
        TimeZone timeZone = TimeZone.getDefault();
        // getOffset includes daylight saving in effect now. UTC+8 gives 28,800,000 ms / 60,000 = 480,
        // and UTC-3:30 gives -210.
        return timeZone.getOffset(System.currentTimeMillis()) / (60 * 1000);
    }

    private static String toJson(Map<String, Object> params) {
        JSONObject jsonObject = new JSONObject();
        try {
            // The source map is a HashMap, so keys are added in no fixed order; values go into
            // JSONObject.put as they are, so ints, doubles, strings and booleans keep their JSON
            // types.
            for (Map.Entry<String, Object> entry : params.entrySet()) {
                jsonObject.put(entry.getKey(), entry.getValue());
            }
        } catch (JSONException e) {
            // A failing put ends the loop, and the keys added before it are still returned, with
            // nothing to tell the caller.
            e.printStackTrace();
        }
        return jsonObject.toString();
    }

    /**
     * 校验昵称格式：字符长度不能超过10个字符，字节长度不能超过20字节
     * @param nickname 昵称
     * @return true-校验通过，false-校验不通过
     */
    private static boolean validateNickname(String nickname){
        // addUser checks for null before calling; here null counts as valid.
        if (nickname == null) {
            return true;
        }
        // length() counts UTF-16 units, so an emoji outside the basic plane counts as 2.
        if (nickname.length() > 10) {
            return false; // 字符长度不能超过10
        }
        try {
            // Seven CJK characters are within the 10-character limit but take 21 UTF-8 bytes, so
            // they fail; ten ASCII letters take 10 bytes and pass.
            byte[] nameBytes = nickname.getBytes("UTF-8");
            return nameBytes.length <= 20; // 字节长度不能超过20
        } catch (Exception e) {
            return false;
        }
    }
}
