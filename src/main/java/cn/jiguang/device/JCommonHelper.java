/*
 * Routes the SDK's requests through one event hub. Each public static method packs its inputs into
 * a Bundle and/or varargs and hands them to EventDispatcher with a fixed event code. It then
 * type-checks or casts what comes back. Any Throwable is caught and logged as a warning, so
 * callers get a fallback (null, "", false, -1, "0*0", "0" or a caller-given default) instead of an
 * exception. Event 11 carries state syncs, event 14 carries keyed data reads and event 18 carries
 * switch checks. DataCollectorDefaultApi is a lazily built singleton whose stored boolean chooses,
 * per call, between plain reads and reads that also pass a true flag.
 */
package cn.jiguang.device;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.text.TextUtils;

import cn.jiguang.app.AppKeyHelper;
import cn.jiguang.app.ConfigNameHelper;
import cn.jiguang.commons.event.EventCallback;
import cn.jiguang.commons.event.EventHub;
import cn.jiguang.log.Logger;
import cn.jiguang.prefs.ConfigItem;
import cn.jiguang.prefs.ConfigStore;
import cn.jiguang.version.SdkVersion;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 公共帮助方法
 */
public class JCommonHelper {
    /**
     * Bundle key that syncChannel writes the channel under. The field is public and not final, so
     * reassigning it changes the key used by every later syncChannel call.
     */
    public static String channelKey = "KEY_CHANNEL";
    public static String platformTypeKey = "KEY_PLATFORM_TYPE";
    public static String platformRegIdKey = "KEY_PLATFORM_REGID";
    public static String DISABLE_DATA_KEY = "DISABLE_DATA";
    public static String ENABLE_DATA_KEY = "ENABLE_DATA";
    /**
     * One-shot guard for initServerConfig. compareAndSet lets only one of several concurrent first
     * callers go on to register the callback and dispatch event 10. Nothing in this class resets
     * it.
     */
    private static AtomicBoolean serverConfigInitialized = new AtomicBoolean();

    /**
     * 初始化服务端配置,appKey 为空时不处理,只初始化一次
     */
    public static void initServerConfig(Context context) {
        // The app key lookup sits inside the try as well, so a Throwable from AppKeyHelper also
        // ends as a logged warning rather than reaching the caller.
        try {
            Logger.debug("JCommonHelper", "initServerConfig");
            String appKey = AppKeyHelper.getAppKey(context);
            // An empty or null key returns before the guard is touched. The flag stays false, so a
            // later call made once a key is available can still initialize.
            if (TextUtils.isEmpty(appKey)) {
                Logger.warn("JCommonHelper", "initServerConfig" + " appKey: " + appKey);
            } else if (serverConfigInitialized.compareAndSet(false, true)) {
                // The flag is set before the callback is registered and before event 10 is
                // dispatched. initConfig only logs its own failures, so even a failed dispatch
                // leaves the flag true and a later call will not retry.
                // The callback is registered before event 10 is dispatched, so it is already
                // attached when that event goes out.
                addCallback(new ServerConfigCallback());
                // Sends the compiled-in SDK version name and code, not anything taken from the
                // host app.
                initConfig(context, appKey, SdkVersion.VERSION_NAME, SdkVersion.VERSION_CODE);
            }
        } catch (Throwable e) {
            Logger.warn("JCommonHelper", "Exception in initServerConfig: " + e.getMessage());
        }
    }

    /**
     * Builds the payload for event 10 under the keys appKey, jversion_name and jversion. It is the
     * only dispatch in this class that goes through the Context overload of EventDispatcher.
     */
    private static void initConfig(Context context, String appKey, String jversionName, int jversion) {
        try {
            Logger.debug("JCommonHelper", "initServerConfig imp");
            Bundle bundle = new Bundle();
            bundle.putString("appKey", appKey);
            bundle.putString("jversion_name", jversionName);
            bundle.putInt("jversion", jversion);
            // No varargs are passed, so the hub receives an empty argument array and finds
            // everything in the bundle.
            EventDispatcher.dispatchEvent(context, 10, null, bundle);
        } catch (Throwable e) {
            Logger.warn("JCommonHelper", "Exception in init: " + e.getMessage());
        }
    }

    /**
     * 注册回调,出错时只记录日志
     */
    private static void addCallback(EventCallback callback) {
        // Wrapping the registration means a failure here is only logged, so initServerConfig still
        // goes on to initConfig and event 10 is dispatched anyway.
        try {
            EventDispatcher.addCallback(callback);
        } catch (Throwable e) {
            Logger.warn("JCommonHelper", "Exception in addCallback: " + e.getMessage());
        }
    }

    /**
     * 同步用户配置
     *
     * @param bundle 配置项
     */
    public static void syncUserConfig(Bundle bundle) {
        // The caller's bundle is passed through unchanged, null included. The four state syncs
        // below use the same event 11 and differ only in the single key they put in their bundle.
        try {
            Logger.debug("JCommonHelper", "syncUserConfig");
            EventDispatcher.dispatchEvent(11, null, bundle);
        } catch (Throwable e) {
            Logger.warn("JCommonHelper", "Exception in syncUserConfig: " + e.getMessage());
        }
    }

    /**
     * 同步前后台状态,例如:{"isForeground":true}
     */
    public static void syncForegroundState(boolean foreground) {
        try {
            Logger.debug("JCommonHelper", "syncForegroundState");
            Bundle bundle = new Bundle();
            // One boolean under isForeground, for example syncForegroundState(false) sends
            // {"isForeground":false}.
            bundle.putBoolean("isForeground", foreground);
            EventDispatcher.dispatchEvent(11, null, bundle);
        } catch (Throwable e) {
            Logger.warn("JCommonHelper", "Exception in syncForegroundState: " + e.getMessage());
        }
    }

    /**
     * 同步渠道,例如:{"KEY_CHANNEL":"default"}
     * <p>
     * 入参：String channel
     */
    public static void syncChannel(String channel) {
        try {
            Logger.debug("JCommonHelper", "syncChannel");
            Bundle bundle = new Bundle();
            // A null channel is stored as a null String value under channelKey; it is not rejected
            // here.
            bundle.putString(channelKey, channel);
            EventDispatcher.dispatchEvent(11, null, bundle);
        } catch (Throwable e) {
            Logger.warn("JCommonHelper", "Exception in syncChannel: " + e.getMessage());
        }
    }

    /**
     * 同步连接状态,例如:{"connected":true}
     */
    public static void syncConnectedState(boolean state) {
        try {
            Logger.debug("JCommonHelper", "syncConnectedState");
            Bundle bundle = new Bundle();
            bundle.putBoolean("connected", state);
            EventDispatcher.dispatchEvent(11, null, bundle);
        } catch (Throwable e) {
            Logger.warn("JCommonHelper", "Exception in syncConnectedState: " + e.getMessage());
        }
    }

    /**
     * 同步认证状态,例如:{"auth":true}
     */
    public static void syncAuthState(boolean auth) {
        try {
            Bundle bundle = new Bundle();
            // Unlike its sibling syncs, this method logs nothing before dispatching; only failures
            // are logged.
            bundle.putBoolean("auth", auth);
            EventDispatcher.dispatchEvent(11, null, bundle);
        } catch (Throwable e) {
            Logger.warn("JCommonHelper", "Exception in syncAuthState: " + e.getMessage());
        }
    }

    /**
     * 获取基带信息
     */
    public static String getBaseBand2() {
        try {
            // getData catches dispatch failures itself and returns null. A failed dispatch
            // therefore lands in the non-String branch below and returns "", rather than reaching
            // this method's catch.
            Object result = getData(2001);
            if (result instanceof String) {
                return (String) result;
            } else {
                Logger.warn("JCommonHelper", "getBaseBand() returned non-String object: " + result);
                return "";
            }
        } catch (Throwable e) {
            Logger.warn("JCommonHelper", "Exception in getBaseBand: " + e.getMessage());
        }
        return "";
    }

    /**
     * 发送 si 事件
     */
    public static void syncSessionInfo(Bundle bundleExtra) {
        try {
            Logger.debug("JCommonHelper", "si");
            // The caller's bundle goes to event 15 as given, with no action string and no extra
            // arguments.
            EventDispatcher.dispatchEvent(15, null, bundleExtra);
        } catch (Throwable e) {
            Logger.warn("JCommonHelper", "Exception in si: " + e.getMessage());
        }
    }

    /**
     * 发送 cm 事件
     */
    public static void syncCm(Bundle bundleExtra) {
        try {
            Logger.debug("JCommonHelper", "cm");
            // Same pass-through shape as syncSessionInfo, but on event 16.
            EventDispatcher.dispatchEvent(16, null, bundleExtra);
        } catch (Throwable e) {
            Logger.warn("JCommonHelper", "Exception in cm: " + e.getMessage());
        }
    }

    /**
     * 返回配置
     * 入参：int 配置id
     */
    public static JSONObject getConfig(int configId) {
        try {
            // A null result passes the cast and is returned as null. Any other non-JSONObject
            // result throws ClassCastException, which the catch turns into a warning and null.
            JSONObject jsonObject = (JSONObject) EventDispatcher.dispatchEvent(24, null, null, configId);
            Logger.debug("JCommonHelper", "getConfig: " + jsonObject);
            return jsonObject;
        } catch (Throwable e) {
            Logger.warn("JCommonHelper", "Exception in getConfig: " + e.getMessage());
        }
        return null;
    }

    /**
     * 获取开关值
     * 入参：int 配置id
     * 出参：boolean
     */
    public static boolean isConfigEnabled(int configId) {
        // Defaults useUserConfig to true; see the next overload for the remaining flags.
        return isConfigEnabled(configId, true);
    }

    public static boolean isConfigEnabled(int configId, boolean configEnabled) {
        // Fixes the remaining four flags: useRegisterPro true, and useForeground, useMethodFrq and
        // useMethodCount false.
        return isConfigEnable(configId, configEnabled, true, false, false, false);
    }

    /**
     * 与 isConfigEnabled(int) 相同
     */
    public static boolean checkConfigEnabled(int configId) {
        return isConfigEnabled(configId, true);
    }

    /**
     * 获取开关值,同时校验前后台状态
     */
    public static boolean isConfigEnabledInForeground(int configId, boolean useUserConfig) {
        // Same as isConfigEnabled(configId, useUserConfig) except that useForeground is also true.
        return isConfigEnable(configId, useUserConfig, true, true, false, false);
    }

    /**
     * 判断某项配置是否开启
     *
     * @param configId 配置id
     * @return 结果不是 Boolean 或出错时为 false
     */
    @SuppressLint("DefaultLocale")
    public static boolean isConfigEnable(final int configId, boolean useUserConfig, boolean useRegisterPro, boolean useForeground, boolean useMethodFrq, boolean useMethodCount) {
        try {
            Logger.debug("JCommonHelper",
                    String.format("Checking isConfigEnable, params: configId=%d, useUserConfig=%b, useRegisterPro=%b, "
                                    + "useForeground=%b, useMethodFrq=%b, useMethodCount=%b",
                            configId, useUserConfig, useRegisterPro, useForeground, useMethodFrq, useMethodCount));

            // The six values travel by position in the varargs array, so the receiver depends on
            // this exact order. Reordering them silently changes their meaning. For example,
            // isConfigEnabled(5) becomes dispatchEvent(18, null, null, 5, true, true, false,
            // false, false).
            Object result = EventDispatcher.dispatchEvent(18, null, null, configId, useUserConfig,
                    useRegisterPro, useForeground, useMethodFrq, useMethodCount);

            // A null result fails the instanceof test, so a missing answer reads as disabled. A
            // Boolean is unboxed as it is.
            if (result instanceof Boolean) {
                Logger.debug("JCommonHelper", "isConfigEnable result: " + result);
                return (boolean) result;
            } else {
                Logger.warn("JCommonHelper", "isConfigEnable returned non-Boolean: " + result);
                return false;
            }
        } catch (Throwable e) {
            Logger.warn("JCommonHelper",
                    String.format("Exception in isConfigEnable (configId=%d): %s",
                            configId, e.getMessage()));
            return false;
        }
    }

    /**
     * 以 Bundle 和参数发送动作,出错时返回 null
     */
    public static Object invokeAction(Bundle bundleExtra, Object... objects) {
        try {
            // Because objects is already an Object[], Java passes it straight through as the
            // varargs array. The hub therefore sees the caller's elements directly, not one nested
            // array.
            return EventDispatcher.dispatchEvent(26, null, bundleExtra, objects);
        } catch (Throwable e) {
            Logger.warn("JCommonHelper", "Exception in sendAction: " + e.getMessage());
        }
        return null;
    }

    /**
     * 按动作名发送事件
     */
    public static void sendEvent(String bundleExtra, Bundle objects) {
        try {
            // The String parameter bundleExtra fills the action slot that every other dispatch
            // here leaves null. The Bundle parameter objects fills the bundle slot, and no extra
            // arguments are sent.
            EventDispatcher.dispatchEvent(25, bundleExtra, objects);
        } catch (Throwable e) {
            Logger.warn("JCommonHelper", "Exception in sendAction: " + e.getMessage());
        }
    }

    /**
     * 获取配置中的 sc 值,无配置时为 0
     * 入参：配置id
     * 出参：long
     */
    public static long getConfigLong(int configId) {
        // A null config (missing, wrong type or failed dispatch) yields 0.
        JSONObject jsonObject = getConfig(configId);
        if (jsonObject != null) {
            // optLong also yields 0 when sc is absent or cannot be read as a number, and it
            // coerces numeric strings. For example, {"sc":"30"} gives 30 and {} gives 0.
            return jsonObject.optLong("sc");
        }
        return 0;
    }

    /**
     * 上报登录,携带服务器时间
     */
    public static void reportLogin(long serverTime) {
        try {
            Logger.debug("JCommonHelper", "onLogin");
            Bundle bundle = new Bundle();
            // The server time travels as a long under serverTime on event 13.
            bundle.putLong("serverTime", serverTime);
            EventDispatcher.dispatchEvent(13, null, bundle);
        } catch (Throwable e) {
            Logger.warn("JCommonHelper", "Exception in onLogin: " + e.getMessage());
        }
    }

    /**
     * 上报注册信息
     */
    public static void reportRegister(long time, String regType, String regMethod) {
        try {
            Logger.debug("JCommonHelper", "onRegister");
            Bundle bundle = new Bundle();
            // The keys follow this exact mapping: time goes under uid, regMethod under regId and
            // regType under password. Match it when reading the payload rather than going by the
            // parameter names.
            bundle.putLong("uid", time);
            bundle.putString("regId", regMethod);
            bundle.putString("password", regType);
            EventDispatcher.dispatchEvent(12, null, bundle);
        } catch (Throwable e) {
            Logger.warn("JCommonHelper", "Exception in onRegister: " + e.getMessage());
        }
    }

    /**
     * 空实现
     */
    public static void reserved(String time) {
    }

    /**
     * 获取设备信息
     * <p>
     * 出参：JSON
     */
    public static JSONObject getDeviceInfo2(boolean containRuntimeInfo) {
        try {
            // The boolean is the sole extra argument for event 21.
            Object result = EventDispatcher.dispatchEvent(21, null, null, containRuntimeInfo);
            // A null result also takes the else branch, so it is logged as well as returned.
            if (result instanceof JSONObject) {
                JSONObject jsonObject = (JSONObject) result;
                Logger.debug("JCommonHelper", "getDeviceInfo: " + jsonObject);
                return jsonObject;
            } else {
                Logger.warn("JCommonHelper", "getDeviceInfo() returned non-JSONObject object: " + result);
                return null;
            }
        } catch (Throwable e) {
            Logger.warn("JCommonHelper", "Exception in getDeviceInfo: " + e.getMessage());
            return null;
        }
    }

    /**
     * 获取应用包名列表
     * <p>
     * 出参: List<String>
     */
    public static List<String> getAppPackageNames2() {
        try {
            // No extra arguments are passed, so the hub receives an empty varargs array.
            Object result = EventDispatcher.dispatchEvent(20, null, null);
            if (result instanceof List) {
                // The cast is unchecked. Element types are never verified here, so a list holding
                // non-Strings only fails when the caller reads an element.
                return (List<String>) result;
            } else {
                Logger.warn("JCommonHelper", "getAppPackageNames() returned non-List object: " + result);
                return null;
            }
        } catch (Throwable e) {
            Logger.warn("JCommonHelper", "Exception in getAppPackageNames: " + e.getMessage());
        }
        return null;
    }

    /**
     * 获取包信息
     * <p>
     * 出参：PackageInfo
     */
    public static PackageInfo getPackageInfo(String packageName, int flags) {
        try {
            // Same cast rule as getConfig: null is returned as is, and any other wrong type
            // becomes a caught ClassCastException and then null.
            return (PackageInfo) EventDispatcher.dispatchEvent(17, null, null, packageName, flags);
        } catch (Throwable e) {
            Logger.warn("JCommonHelper", "Exception in getPackageInfo: " + e.getMessage());
        }
        return null;
    }

    /**
     * 获取安装应用列表
     */
    public static List<String> getAppList(int filterOption) {
        // Defaults isDirectInvoked to false.
        return getAppList(false, filterOption);
    }

    public static List<String> getAppList(boolean isDirectInvoked, int filterOption) {
        try {
            // The flag goes before filterOption in the varargs, and the receiver reads them in
            // that order.
            Object result = EventDispatcher.dispatchEvent(22, null, null, isDirectInvoked, filterOption);
            // A non-List result falls through to return null without the warning its sibling
            // getters log.
            if (result instanceof List) {
                return (List<String>) result;
            }
        } catch (Throwable e) {
            Logger.warn("JCommonHelper", "Exception in getAppList: " + e.getMessage());
        }
        return null;
    }

    /**
     * 获取充电状态
     * <p>
     * 出参：int 有值，或为默认值 -1
     */

    public static int getChargedStatusOrDefault() {
        // Passing -1 makes the fallback identical to the not-charging answer, so callers of this
        // overload see -1 in both cases.
        return getChargedStatus2(-1);
    }

    /**
     * isCharging==true 返回 plugged 值
     * isCharging==false 返回 -1
     * 结果不是 JSONObject 或出错时返回 defaultValue
     */
    public static int getChargedStatus2(int defaultValue) {
        try {
            Object result = EventDispatcher.dispatchEvent(27, null, null);
            if (result instanceof JSONObject) {
                JSONObject jsonObject = (JSONObject) result;
                // optBoolean is false when isCharging is missing. For example,
                // {"isCharging":true,"plugged":2} returns 2, while {"isCharging":false} and {}
                // both return -1, whatever defaultValue is.
                if (jsonObject.optBoolean("isCharging")) {
                    // A charging state without a plugged value also gives -1, so -1 can mean "not
                    // charging" or "charging, source unknown".
                    return jsonObject.optInt("plugged", -1);
                } else {
                    // 如果 isCharging 不是 true，返回 -1
                    return -1;
                }
            } else {
                Logger.warn("JCommonHelper", "getChargedStatus() returned non-Integer object: " + result);
                return defaultValue;
            }
        } catch (Throwable e) {
            Logger.warn("JCommonHelper", "Exception in getChargedStatus: " + e.getMessage());
        }
        return defaultValue;
    }

    /**
     * 获取网络类型
     *
     * @param defaultValue 取不到时的返回值
     */

    public static String getIntNetworkType2(String defaultValue) {
        try {
            // The caller's default is returned both for a non-String result and for a null one
            // from a failed getData.
            Object result = getData(1504);
            if (result instanceof String) {
                return (String) result;
            } else {
                Logger.warn("JCommonHelper", "getIntNetworkType() returned non-Integer object: " + result);
                return defaultValue;
            }
        } catch (Throwable e) {
            Logger.warn("JCommonHelper", "Exception in getIntNetworkType: " + e.getMessage());
        }
        return defaultValue;
    }

    /**
     * 获取网络运营商
     *
     * @param defaultValue 取不到时的返回值
     */

    public static String getNetworkOperator2(String defaultValue) {
        try {
            Object result = getData(1506);
            if (result instanceof String) {
                return (String) result;
            } else {
                Logger.warn("JCommonHelper", "getNetworkOperator() returned non-String object: " + result);
                return defaultValue;
            }
        } catch (Throwable e) {
            Logger.warn("JCommonHelper", "Exception in getNetworkOperator: " + e.getMessage());
        }
        return defaultValue;
    }

    /**
     * 获取网络运营商,取不到时为空串
     */

    public static String getNetworkOperatorOrEmpty() {
        // Fixes the fallback to the empty string.
        return getNetworkOperator2("");
    }

    /**
     * 获取 GPS 信息
     */
    public static Bundle getGps2() {
        try {
            // Event 19 receives a single false argument and nothing in the bundle.
            Object result = EventDispatcher.dispatchEvent(19, null, null, false);
            if (result instanceof Bundle) {
                return (Bundle) result;
            } else {
                Logger.warn("JCommonHelper", "getGps() returned non-Bundle object: " + result);
                return null;
            }
        } catch (Throwable e) {
            Logger.warn("JCommonHelper", "Exception in getGps: " + e.getMessage());
        }
        return null;
    }

    public static String getFingerprint2() {
        try {
            // Same read pattern as the other string getters: event 14 with one id, and "" for any
            // non-String result.
            Object result = getData(1007);
            if (result instanceof String) {
                return (String) result;
            } else {
                Logger.warn("JCommonHelper", "getFingerprint() returned non-String object: " + result);
                return "";
            }
        } catch (Throwable e) {
            Logger.warn("JCommonHelper", "Exception in getFingerprint: " + e.getMessage());
        }
        return "";
    }

    /**
     * @return 返回 Rom 版本
     */

    public static String getRomVersion2() {
        try {
            // Falls back to "" for both a null result and a wrong type.
            Object result = getData(1019);
            if (result instanceof String) {
                return (String) result;
            } else {
                Logger.warn("JCommonHelper", "getRomVersion() returned non-String object: " + result);
                return "";
            }
        } catch (Throwable e) {
            Logger.warn("JCommonHelper", "Exception in getRomVersion: " + e.getMessage());
        }
        return "";
    }

    /**
     * @return 返回系统版本名
     */

    public static String getOsVersionName2() {
        try {
            // Same shape as getRomVersion2, with id 1014.
            Object result = getData(1014);
            if (result instanceof String) {
                return (String) result;
            } else {
                Logger.warn("JCommonHelper", "getOsVersionName() returned non-String object: " + result);
                return "";
            }
        } catch (Throwable e) {
            Logger.warn("JCommonHelper", "Exception in getOsVersionName: " + e.getMessage());
        }
        return "";
    }

    public static String getLocalBssid2() {
        try {
            // Same string read pattern with id 1601; "" is the fallback.
            Object result = getData(1601);
            if (result instanceof String) {
                return (String) result;
            } else {
                Logger.warn("JCommonHelper", "getLocalBssid() returned non-String object: " + result);
                return "";
            }
        } catch (Throwable e) {
            Logger.warn("JCommonHelper", "Exception in getLocalBssid: " + e.getMessage());
        }
        return "";
    }

    /**
     * Returns 0 for every input; the argument is not read.
     */
    public static long getLongPlaceholder(String time) {
        return 0;
    }

    public static String getLocalSsid2() {
        try {
            // Same string read pattern with id 1608.
            Object result = getData(1608);
            if (result instanceof String) {
                return (String) result;
            } else {
                Logger.warn("JCommonHelper", "getLocalSsid() returned non-String object: " + result);
                return "";
            }
        } catch (Throwable e) {
            Logger.warn("JCommonHelper", "Exception in getLocalSsid: " + e.getMessage());
        }
        return "";
    }

    public static boolean getRootState2() {
        try {
            // A null result or a non-Boolean value both read as false.
            Object result = getData(2500);
            if (result instanceof Boolean) {
                return (boolean) result;
            } else {
                Logger.warn("JCommonHelper", "getRootState() returned non-Boolean object: " + result);
                return false;
            }
        } catch (Throwable e) {
            Logger.warn("JCommonHelper", "Exception in getRootState: " + e.getMessage());
        }
        return false;
    }

    public static String getModel2() {
        try {
            // Plain read of id 1013, without the extra flag that getModelApi sends.
            Object result = getData(1013);
            if (result instanceof String) {
                return (String) result;
            } else {
                Logger.warn("JCommonHelper", "getModel() returned non-String object: " + result);
                return "";
            }
        } catch (Throwable e) {
            Logger.warn("JCommonHelper", "Exception in getModel: " + e.getMessage());
        }
        return "";
    }

    public static String getModelApi() {
        try {
            // Same id as getModel2, but through getDataWithFlag, so the hub receives a second
            // argument, true. The warning texts match getModel2's, so the logs do not tell the two
            // paths apart.
            Object result = getDataWithFlag(1013, true);
            if (result instanceof String) {
                return (String) result;
            } else {
                Logger.warn("JCommonHelper", "getModel() returned non-String object: " + result);
                return "";
            }
        } catch (Throwable e) {
            Logger.warn("JCommonHelper", "Exception in getModel: " + e.getMessage());
        }
        return "";
    }

    public static String getProduct2() {
        try {
            // Same string read pattern with id 1015.
            Object result = getData(1015);
            if (result instanceof String) {
                return (String) result;
            } else {
                Logger.warn("JCommonHelper", "getProduct() returned non-String object: " + result);
                return "";
            }
        } catch (Throwable e) {
            Logger.warn("JCommonHelper", "Exception in getProduct: " + e.getMessage());
        }
        return "";
    }

    public static String getImei2() {
        // Fixes the fallback to "".
        return getImei3("");
    }

    public static String getImei3(String defaultValue) {
        try {
            // The caller's default covers both a wrong type and a failed dispatch.
            Object result = getData(2004);
            if (result instanceof String) {
                return (String) result;
            } else {
                Logger.warn("JCommonHelper", "getImei() returned non-String object: " + result);
                return defaultValue;
            }
        } catch (Throwable e) {
            Logger.warn("JCommonHelper", "Exception in getImei: " + e.getMessage());
        }
        return defaultValue;
    }

    public static String getImsi2(String defaultValue) {
        try {
            // Same shape as getImei3 with id 2005.
            Object result = getData(2005);
            if (result instanceof String) {
                return (String) result;
            } else {
                Logger.warn("JCommonHelper", "getImsi() returned non-String object: " + result);
                return defaultValue;
            }
        } catch (Throwable e) {
            Logger.warn("JCommonHelper", "Exception in getImsi: " + e.getMessage());
        }
        return defaultValue;
    }

    public static String getMac2() {
        try {
            // Same string read pattern with id 1010; "" is the fallback.
            Object result = getData(1010);
            if (result instanceof String) {
                return (String) result;
            } else {
                Logger.warn("JCommonHelper", "getMac() returned non-String object: " + result);
                return "";
            }
        } catch (Throwable e) {
            Logger.warn("JCommonHelper", "Exception in getMac: " + e.getMessage());
        }
        return "";
    }

    public static String getResolution() {
        try {
            // The fallback "0*0" is used both for a wrong type and for the null that a failed
            // getData returns.
            Object result = getData(1017);
            if (result instanceof String) {
                return (String) result;
            } else {
                Logger.warn("JCommonHelper", "getResolutione() returned non-String object: " + result);
                return "0*0";
            }
        } catch (Throwable e) {
            Logger.warn("JCommonHelper", "Exception in getResolutione: " + e.getMessage());
        }
        return "0*0";
    }

    public static String getScreenSize2() {
        try {
            // The fallback here is the string "0", not "".
            Object result = getData(1020);
            if (result instanceof String) {
                return (String) result;
            } else {
                Logger.warn("JCommonHelper", "getScreenSize() returned non-String object: " + result);
                return "0";
            }
        } catch (Throwable e) {
            Logger.warn("JCommonHelper", "Exception in getScreenSize: " + e.getMessage());
        }
        return "0";
    }

    public static String getFirstBoot2() {
        // Fixes the fallback to "".
        return getFirstBoot3("");
    }

    public static String getFirstBoot3(String defaultValue) {
        try {
            // The caller's default is returned for null as well as for a wrong type.
            Object result = getData(1032);
            if (result instanceof String) {
                return (String) result;
            } else {
                Logger.warn("JCommonHelper", "getFirstBoot() returned non-String object: " + result);
                return defaultValue;
            }
        } catch (Throwable e) {
            Logger.warn("JCommonHelper", "Exception in getFirstBoot: " + e.getMessage());
        }
        return defaultValue;
    }

    public static String getAndroidId2() {
        try {
            // Plain read of id 1001; DataCollectorDefaultApi also reads this id with the refresh
            // flag.
            Object result = getData(1001);
            if (result instanceof String) {
                return (String) result;
            } else {
                Logger.warn("JCommonHelper", "getAndroidId() returned non-String object: " + result);
                return "";
            }
        } catch (Throwable e) {
            Logger.warn("JCommonHelper", "Exception in getAndroidId: " + e.getMessage());
        }
        return "";
    }

    public static String getBrand2() {
        try {
            // Same string read pattern with id 1002.
            Object result = getData(1002);
            if (result instanceof String) {
                return (String) result;
            } else {
                Logger.warn("JCommonHelper", "getBrand() returned non-String object: " + result);
                return "";
            }
        } catch (Throwable e) {
            Logger.warn("JCommonHelper", "Exception in getBrand: " + e.getMessage());
        }
        return "";
    }

    public static String getTimeZone2() {
        try {
            // Same string read pattern with id 1026.
            Object result = getData(1026);
            if (result instanceof String) {
                return (String) result;
            } else {
                Logger.warn("JCommonHelper", "getTimeZone() returned non-String object: " + result);
                return "";
            }
        } catch (Throwable e) {
            Logger.warn("JCommonHelper", "Exception in getTimeZone: " + e.getMessage());
        }
        return "";
    }

    public static String getManufacturerApi2() {
        try {
            // Flagged read of the same id that getManufacturer2 reads plainly.
            Object result = getDataWithFlag(1011, true);
            if (result instanceof String) {
                return (String) result;
            } else {
                Logger.warn("JCommonHelper", "getManufacturerApi() returned non-String object: " + result);
                return "";
            }
        } catch (Throwable e) {
            Logger.warn("JCommonHelper", "Exception in getManufacturerApi: " + e.getMessage());
        }
        return "";
    }

    public static String getManufacturer2() {
        try {
            // Plain read of id 1011.
            Object result = getData(1011);
            if (result instanceof String) {
                return (String) result;
            } else {
                Logger.warn("JCommonHelper", "getManufacturer() returned non-String object: " + result);
                return "";
            }
        } catch (Throwable e) {
            Logger.warn("JCommonHelper", "Exception in getManufacturer: " + e.getMessage());
        }
        return "";
    }

    public static String getLanguage2() {
        try {
            // Same string read pattern with id 1009.
            Object result = getData(1009);
            if (result instanceof String) {
                return (String) result;
            } else {
                Logger.warn("JCommonHelper", "getLanguage() returned non-String object: " + result);
                return "";
            }
        } catch (Throwable e) {
            Logger.warn("JCommonHelper", "Exception in getLanguage: " + e.getMessage());
        }
        return "";
    }

    public static String getOaid2() {
        try {
            // Same string read pattern with id 1900.
            Object result = getData(1900);
            if (result instanceof String) {
                return (String) result;
            } else {
                Logger.warn("JCommonHelper", "getOaid() returned non-String object: " + result);
                return "";
            }
        } catch (Throwable e) {
            Logger.warn("JCommonHelper", "Exception in getOaid: " + e.getMessage());
        }
        return "";
    }

    public static String getGaid2() {
        try {
            // Same string read pattern with id 1901.
            Object result = getData(1901);
            if (result instanceof String) {
                return (String) result;
            } else {
                Logger.warn("JCommonHelper", "getGaid() returned non-String object: " + result);
                return "";
            }
        } catch (Throwable e) {
            Logger.warn("JCommonHelper", "Exception in getGaid: " + e.getMessage());
        }
        return "";
    }

    /**
     * Same event 14 read as getData, but the varargs carry two values, idType then refresh. The
     * hub can tell the two forms apart only by argument count. The raw Object is returned, so each
     * caller does its own type check.
     */
    public static Object getDataWithFlag(int idType, boolean refresh) {
        try {
            return EventDispatcher.dispatchEvent(14, null, null, idType, refresh);
        } catch (Throwable e) {
            Logger.warn("JCommonHelper", "Exception in getData: " + e.getMessage());
        }
        return null;
    }

    /**
     * Central read used by most getters above. It returns null on any Throwable, which is why
     * those getters usually fall back through their non-matching-type branch.
     */
    public static Object getData(int idType) {
        try {
            return EventDispatcher.dispatchEvent(14, null, null, idType);
        } catch (Throwable e) {
            Logger.warn("JCommonHelper", "Exception in getData: " + e.getMessage());
        }
        return null;
    }

    public static JSONArray getDataArray() {
        try {
            // Dispatches directly instead of through getData, so a failure reaches this method's
            // own catch. A null result and a non-JSONArray result both return null without any
            // log.
            Object result = EventDispatcher.dispatchEvent(14, null, null, 1022);
            if (result == null) {
                return null;
            }
            if (result instanceof JSONArray) {
                return (JSONArray) result;
            }
        } catch (Throwable e) {
            Logger.warn("JCommonHelper", "Exception in sendAction: " + e.getMessage());
        }
        return null;
    }

    public static JSONObject getNcidBox2() {
        try {
            // Here the expected type is JSONObject, and null covers a wrong type, a null result
            // and a failure.
            Object result = getData(1029);
            if (result instanceof JSONObject) {
                return (JSONObject) result;
            } else {
                Logger.warn("JCommonHelper", "getNcidBox() returned non-JSONObject object: " + result);
                return null;
            }
        } catch (Throwable e) {
            Logger.warn("JCommonHelper", "Exception in getNcidBox: " + e.getMessage());
        }
        return null;
    }

    public static JSONObject getDeviceInfo3() {
        // Fixes containRuntimeInfo to false.
        return getDeviceInfo2(false);
    }

    /**
     * 统一的事件分发入口
     */
    public static class EventDispatcher {

        /**
         * Logs the event and action, then hands off to EventHub.onEvent. Nothing here catches, so
         * the try blocks in the JCommonHelper methods are what absorb failures.
         */
        public static Object dispatchEvent(int event, String logtype, Bundle bundle,
                                           Object... obj) {
            Logger.debug("JCommonHelper", "onEvent: " + event + ", action:" + logtype);
            return EventHub.onEvent(event, logtype, bundle, obj);
        }

        /**
         * Same as the overload above but also forwards the Context; initConfig is its only caller
         * in this class.
         */
        public static Object dispatchEvent(Context context, int event, String logtype,
                                           Bundle bundle,
                                           Object... obj) {
            Logger.debug("JCommonHelper", "onEvent c: " + event + ", action:" + logtype);
            return EventHub.onEvent(context, event, logtype, bundle, obj);
        }

        /**
         * Registers directly with EventHub, without a try block; JCommonHelper.addCallback
         * supplies the error handling.
         */
        public static void addCallback(EventCallback callback) {
            EventHub.addCallback(callback);
        }
    }

    /**
     * 默认数据采集 api,按本地保存的配置控制标记选择取值方式
     */
    public static class DataCollectorDefaultApi {
        /**
         * volatile is required for the double-checked locking in getInstance, so another thread
         * never sees a partly constructed instance.
         */
        private static volatile DataCollectorDefaultApi instance;
        /**
         * Holds whichever Context the first getInstance call supplied; contexts passed on later
         * calls are ignored.
         */
        private Context context;
        /**
         * Cached copy of the stored flag. It is read once in the constructor and updated only by
         * enableConfigControl.
         */
        private boolean configControl = false;

        /**
         * The constructor's read and enableConfigControl's write both build their item here, so
         * they use the same key string for a given file suffix.
         */
        private static ConfigItem<Boolean> createConfigItem(Context context) {
            String key = new StringBuilder("cn.jiguang.sdk.common.core_middle_common_")
                    .append(ConfigNameHelper.getFileSuffix(context)).toString();
            return new ConfigItem<>(key, "load_config", false);
        }


        private DataCollectorDefaultApi(Context context) {
            this.context = context;
            // The stored flag is read once per process here. A change written to the store by some
            // other path is not seen until a new instance is built.
            configControl = ConfigStore.get(context, createConfigItem(context)).booleanValue();
            Logger.debug("DataCollectorDefaultApi", new StringBuilder("isConfigControl:").append(configControl).toString());
        }

        public static DataCollectorDefaultApi getInstance(Context context) {
            // Double-checked locking: the unsynchronized check skips the lock after creation, and
            // the second check inside the lock stops two racing threads from both constructing.
            if (instance == null) {
                synchronized (DataCollectorDefaultApi.class) {
                    if (instance == null) {
                        instance = new DataCollectorDefaultApi(context);
                    }
                }
            }

            return instance;
        }

        public void enableConfigControl() {
            Logger.debug("DataCollectorDefaultApi", new StringBuilder("setConfigControl:")
                    .append(configControl).toString());
            // Calling this again is a no-op once the flag is true. Nothing in this class sets it
            // back to false.
            if (configControl) {
                return;
            }
            // The store is written before the field is set, so if put throws, configControl stays
            // false and a later call retries.
            ConfigStore.put(context, new ConfigItem[]{createConfigItem(context).withValue(Boolean.TRUE)});
            configControl = true;
        }

        private static String getBaseBandApi2() {
            try {
                Logger.debug("DataCollectorDefaultApi", "getBaseBandApi");
                // Reads id 2001 with the refresh flag true. The plain getBaseBand2 reads the same
                // id without it.
                Object result = getDataWithFlag(2001, true);
                if (result instanceof String) {
                    return (String) result;
                } else {
                    Logger.warn("DataCollectorDefaultApi", "getBaseBandApi() returned non-String object: " + result);
                    return "";
                }
            } catch (Throwable e) {
                Logger.warn("DataCollectorDefaultApi", "Exception in getBaseBandApi: " + e.getMessage());
            }
            return "";
        }

        public boolean isConfigControl() {
            return configControl;
        }

        public String getBaseBand3() {
            // The stored flag picks the path. When true the call becomes dispatchEvent(14, null,
            // null, 2001); when false it becomes dispatchEvent(14, null, null, 2001, true).
            if (configControl) {
                return getBaseBand2();
            }
            Logger.debug("DataCollectorDefaultApi", new StringBuilder("getBaseBandApi:")
                    .append(configControl).toString());
            return getBaseBandApi2();
        }

        private static String getAndroidIdApi2() {
            try {
                Logger.debug("DataCollectorDefaultApi", "getAndroidIdApi");
                // Flagged counterpart of getAndroidId2 for id 1001, with the same "" fallback.
                Object result = getDataWithFlag(1001, true);
                if (result instanceof String) {
                    return (String) result;
                } else {
                    Logger.warn("DataCollectorDefaultApi", "getAndroidIdApi() returned non-String object: " + result);
                    return "";
                }
            } catch (Throwable e) {
                Logger.warn("DataCollectorDefaultApi", "Exception in getAndroidIdApi: " + e.getMessage());
            }
            return "";
        }

        public String getAndroidId3() {
            // Same branch rule as getBaseBand3, without the debug log on the flagged path.
            if (configControl) {
                return getAndroidId2();
            }
            return getAndroidIdApi2();
        }

        public String getResolution() {
            if (configControl) {
                // The qualifier is required because this class's own getResolution() shadows the
                // outer static method. An unqualified call would recurse into itself.
                return JCommonHelper.getResolution();
            }
            Logger.debug("DataCollectorDefaultApi", new StringBuilder("getResolutioneApi:")
                    .append(configControl).toString());
            return getResolutioneApi2();
        }

        private static String getResolutioneApi2() {
            try {
                Logger.debug("DataCollectorDefaultApi", "getAndroidIdApi");
                // Flagged read of id 1017. The fallback "0*0" matches JCommonHelper.getResolution,
                // so both branches give callers the same fallback.
                Object result = getDataWithFlag(1017, true);
                if (result instanceof String) {
                    return (String) result;
                } else {
                    Logger.warn("DataCollectorDefaultApi", "getResolutioneApi() returned non-String object: " + result);
                    return "0*0";
                }
            } catch (Throwable e) {
                Logger.warn("DataCollectorDefaultApi", "Exception in getResolutioneApi: " + e.getMessage());
            }
            return "0*0";
        }
    }
}
