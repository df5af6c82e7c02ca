/*
 * Keeps the runtime state that collection and reporting depend on. The foreground, connected,
 * authorized and timeSynced flags live in memory in atomic fields. Identifiers, versions and the
 * server time pair are written to and read from PreferenceStore. updateConfig sets these from
 * whichever keys a Bundle carries. The stored server and login times give an offset that turns
 * local clock readings into server seconds, and reportData stamps those seconds on each payload
 * before handing it to CoreBridge.
 */
package cn.jiguang.commons.data;

import android.os.Bundle;
import android.text.TextUtils;

import app.util.StringUtils;

import cn.jiguang.commons.bridge.CoreBridge;
import cn.jiguang.commons.device.PreferenceStore;
import cn.jiguang.commons.config.FeatureManager;
import cn.jiguang.commons.log.Logger2;

import java.lang.reflect.Field;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONObject;

/**
 * SDK状态管理类，负责维护和提供SDK的各种状态信息，集中管理SDK运行时的状态数据
 */
public class SDKStateManager {

    /**
     * 应用前后台状态标志 true表示前台，false表示后台
     */
    private AtomicBoolean foreground = new AtomicBoolean();

    /**
     * 网络连接状态标志
     */
    private AtomicBoolean connected = new AtomicBoolean();

    /**
     * 是否授权
     */
    private AtomicBoolean authorized = new AtomicBoolean(true);

    /**
     * 是否时间同步
     */
    private AtomicBoolean timeSynced = new AtomicBoolean(false);

    /**
     * SDK版本名称
     */
    private volatile String sdkVersionName;

    /**
     * 平台类型
     */
    private AtomicReference platformType = new AtomicReference<>();

    /**
     * 服务器时间
     */
    private volatile long serverTime;

    /**
     * 登录时间
     */
    private volatile long loginTime;

    /**
     * Flags start at their field defaults: foreground, connected and timeSynced are false and
     * authorized is true. The authorization gates in DataCollectionController therefore pass until
     * updateConfig reports otherwise.
     */
    private SDKStateManager() {
    }

    public static SDKStateManager getInstance() {
        return InstanceHolder.getInstance();
    }

    /**
     * 获取服务器时间和登录时间的差值。如果服务器时间或登录时间为0，则尝试从缓存获取。
     *
     * @return 服务器时间和登录时间的差值（毫秒），如果无法获取则返回0
     */
    private long getTimeOffset() {
        // In-memory values are used once both are non-zero; otherwise the stored pair is loaded
        // and kept. updateConfig writes a new pair to both the store and the fields, so the
        // offset follows it. For example, serverTime 5000 and loginTime 3000 give an offset of 2000.
        if (this.serverTime != 0 && this.loginTime != 0) {
            return this.serverTime - this.loginTime;
        }
        // 如果内存中没有，尝试从缓存读取
        PreferenceStore cache = PreferenceStore.getInstance();
        // If either stored value is 0, the offset is 0 and the fields are not filled, so the store
        // is read again on the next call.
        long sTime = cache.getLong("serverTime", 0L);
        long lTime = cache.getLong("loginTime", 0L);

        if (lTime != 0 && sTime != 0) {
            this.serverTime = sTime;
            this.loginTime = lTime;
            return this.serverTime - this.loginTime;
        } else {
            return 0L;
        }
    }

    /**
     * 将本地时间戳转换为服务器时间戳
     *
     * @param localMillis 本地时间戳（毫秒）
     * @return 服务器时间戳（秒）
     */
    public long toServerSeconds(long localMillis) {
        // Example: a serverTime of 1000000 received at local time 400000 gives offset 600000, so
        // local 500000 converts to (500000 + 600000) / 1000 = 1100. With no time pair known, the
        // offset is 0 and the result is plain local seconds.
        long offset = getTimeOffset();
        return (localMillis + offset) / 1000;
    }

    public String getChannel() {

        // Returns the empty string when no channel has been stored.
        return PreferenceStore.getInstance().getString("KEY_CHANNEL", "");
    }

    /**
     * 更新端上的配置
     */
    public void updateConfig(Bundle bundle) {
        // A null Bundle is ignored. Each key is applied in its own try, so a failure on one key is
        // logged and the rest are still applied. Absent keys leave the old value in place.
        if (bundle == null) {
            return;
        }
        Logger2.debug("SDKStateManager", StringUtils.newBuilder("updateConfig: ").append(bundle.keySet()).toString());

        // 1.更新uid
        if (bundle.containsKey("uid")) {
            try {
                long uid = bundle.getLong("uid");
                PreferenceStore.getInstance().putLong("uid", uid);
            } catch (Exception e) {
                StringUtils.logError(e, StringUtils.newBuilder("Error processing KEY_UID: "), "SDKStateManager");
            }
        }

        // 2.更新regId
        if (bundle.containsKey("regId")) {
            try {
                String regId = bundle.getString("regId");
                PreferenceStore.getInstance().putString("regId", regId);
            } catch (Exception e) {
                StringUtils.logError(e, StringUtils.newBuilder("Error processing KEY_REG_ID: "), "SDKStateManager");
            }
        }

        // 3.更新平台类型
        if (bundle.containsKey("KEY_PLATFORM_TYPE")) {
            try {
                // Platform type is held only in memory, unlike the identifiers around it, which go
                // to PreferenceStore.
                byte platType = bundle.getByte("KEY_PLATFORM_TYPE");
                this.platformType.set(Byte.valueOf(platType));
            } catch (Exception e) {
                StringUtils.logError(e, StringUtils.newBuilder("Error processing KEY_PLATFORM_TYPE: "), "SDKStateManager");
            }
        }

        // 4.更新平台regId
        if (bundle.containsKey("KEY_PLATFORM_REGID")) {
            try {
                String platRegId = bundle.getString("KEY_PLATFORM_REGID");
                PreferenceStore.getInstance().putString("KEY_PLATFORM_REGID", platRegId);
            } catch (Exception e) {
                StringUtils.logError(e, StringUtils.newBuilder("Error processing KEY_PLATFORM_REGID: "), "SDKStateManager");
            }
        }

        // 5.更新服务器时间
        if (bundle.containsKey("serverTime")) {
            try {
                // timeSynced is set before the value is read, so it stays true even if the steps
                // after it throw.
                this.timeSynced.set(true);
                long sTime = bundle.getLong("serverTime");
                PreferenceStore.getInstance().putLong("serverTime", sTime);
                // The local receive time is stored alongside the server time, and getTimeOffset
                // subtracts the two. serverTime must therefore use the same millisecond unit as
                // System.currentTimeMillis for converted times to line up.
                long lTime = System.currentTimeMillis();
                PreferenceStore.getInstance().putLong("loginTime", lTime);
                // Writing the fields as well as the store makes the new offset take effect at
                // once, without waiting for getTimeOffset to reload it.
                this.serverTime = sTime;
                this.loginTime = lTime;
            } catch (Exception e) {
                StringUtils.logError(e, StringUtils.newBuilder("Error processing KEY_SERVER_TIME: "), "SDKStateManager");
            }
        }

        // 6.更新密码
        if (bundle.containsKey("password")) {
            try {
                String pwd = bundle.getString("password");
                PreferenceStore.getInstance().putString("password", pwd);
            } catch (Exception e) {
                StringUtils.logError(e, StringUtils.newBuilder("Error processing KEY_PASSWORD: "), "SDKStateManager");
            }
        }

        // 7.更新appKey
        if (bundle.containsKey("appKey")) {
            try {
                String appKey = bundle.getString("appKey");
                PreferenceStore.getInstance().putString("appKey", appKey);
            } catch (Exception e) {
                StringUtils.logError(e, StringUtils.newBuilder("Error processing KEY_APP_KEY: "), "SDKStateManager");
            }
        }

        // 8.更新jcore版本号
        if (bundle.containsKey("jversion")) {
            try {
                int jcoreVer = bundle.getInt("jversion");
                PreferenceStore.getInstance().putInt("jversion", jcoreVer);
            } catch (Exception e) {
                StringUtils.logError(e, StringUtils.newBuilder("Error processing KEY_JCORE_VERSION: "), "SDKStateManager");
            }
        }

        // 9.更新jcore版本名
        if (bundle.containsKey("jversion_name")) {
            try {
                String jcoreVerName = bundle.getString("jversion_name");
                PreferenceStore.getInstance().putString("jversion_name", jcoreVerName);
            } catch (Exception e) {
                StringUtils.logError(e, StringUtils.newBuilder("Error processing KEY_JCORE_VERSION_NAME: "), "SDKStateManager");
            }
        }

        // 10.更新推送版本号
        if (bundle.containsKey("jpush_version")) {
            try {
                String jpushVer = bundle.getString("jpush_version");
                PreferenceStore.getInstance().putString("jpush_version", jpushVer);
            } catch (Exception e) {
                StringUtils.logError(e, StringUtils.newBuilder("Error processing KEY_JPUSH_VERSION: "), "SDKStateManager");
            }
        }

        // 11.更新前后台状态
        if (bundle.containsKey("isForeground")) {
            try {
                boolean fg = bundle.getBoolean("isForeground");
                // The foreground, connected and auth flags are kept only in memory and are not
                // persisted.
                this.foreground.set(fg);
            } catch (Exception e) {
                StringUtils.logError(e, StringUtils.newBuilder("Error processing KEY_FOREGROUND: "), "SDKStateManager");
            }
        }

        // 12.更新连接状态
        if (bundle.containsKey("connected")) {
            try {
                boolean conn = bundle.getBoolean("connected");
                this.connected.set(conn);
            } catch (Exception e) {
                StringUtils.logError(e, StringUtils.newBuilder("Error processing KEY_CONNECTED: "), "SDKStateManager");
            }
        }

        // 13.更新渠道信息
        if (bundle.containsKey("KEY_CHANNEL")) {
            try {
                String channel = bundle.getString("KEY_CHANNEL");
                PreferenceStore.getInstance().putString("KEY_CHANNEL", channel);
            } catch (Exception e) {
                StringUtils.logError(e, StringUtils.newBuilder("Error processing KEY_CHANNEL: "), "SDKStateManager");
            }
        }

        // 14.更新授权信息
        if (bundle.containsKey("auth")) {
            try {
                boolean auth = bundle.getBoolean("auth");
                // Setting auth to false makes every shouldCollect method in
                // DataCollectionController refuse until a later update sets it back to true.
                this.authorized.set(auth);
            } catch (Exception e) {
                StringUtils.logError(e, StringUtils.newBuilder("Error processing KEY_AUTH: "), "SDKStateManager");
            }
        }
    }

    /**
     * 发送 指定的 事件/动作
     *
     * @param bundle 需要传递的参数
     * @param action 事件或行为的标识符
     */
    public void sendAction(Bundle bundle, String action) {
        // A null Bundle is replaced by an empty one. Otherwise the caller's Bundle is changed in
        // place, and any existing action value is overwritten.
        if (bundle == null) {
            bundle = new Bundle();
        }

        bundle.putString("action", action);
        CoreBridge.sendAction(bundle);
    }

    /**
     * 上报 指定结构的数据
     *
     * @param params        上报的数据内容
     * @param reportingType 数据上报的类型
     */
    public void reportData(JSONObject params, String reportingType) {
        if (params == null) {
            return;
        }

        // The caller's JSONObject is modified: type is set, overwriting any earlier value, and a
        // time field is added.
        try {
            // 添加 类型标识字段
            params.put("type", reportingType);

            // 1.app_list 类型使用 it 字段记录时间
            if (TextUtils.equals(reportingType, "app_list")) {
                // Both branches store the same value, server seconds from getCurrentServerTime;
                // only the key differs by report type.
                long currentTime = getCurrentServerTime();
                params.put("it", currentTime);
            } else {
                // 2.其它类型使用 itime 字段记录时间
                long eventReportTime = getCurrentServerTime();
                params.put("itime", eventReportTime);
            }

            Logger2.debug("SDKStateManager", "report data: " + params.toString());
            CoreBridge.report(params);
        } catch (Throwable e) {
            // Any Throwable, including a JSONException from put, is logged and not rethrown, so a
            // failed report is silent to the caller.
            Logger2.error("SDKStateManager", StringUtils.newBuilder("report failed: ").append(e.getMessage()).toString());
        }

    }

    /**
     * 获取服务器返回的内部时间
     *
     * @return 服务器返回的内部时间
     */
    public long getRtime() {

        // Read from the stored rtime key, not from the serverTime field. It is 0 when absent,
        // which isInRpp treats as being inside the RPP window.
        long internalTime = PreferenceStore.getInstance().getLong("rtime", 0L);

        return internalTime;
    }

    /**
     * 获取应用的AppKey
     *
     * @return AppKey
     */
    public String getAppKey() {

        return PreferenceStore.getInstance().getString("appKey", "");
    }

    /**
     * 获取SDK版本号
     *
     * @return 版本号
     */
    public int getJversion() {

        return PreferenceStore.getInstance().getInt("jversion", 0);
    }

    /**
     * 获取SDK版本名称
     *
     * @return 版本名称
     */
    public String getJversionName() {

        return PreferenceStore.getInstance().getString("jversion_name", "");
    }

    /**
     * 获取推送SDK版本名称
     *
     * @return 版本名称
     */
    public String getSdkVersionName() {
        // An empty cached value counts as not cached, so when the lookup fails or yields empty
        // text it is repeated on every call.
        if (!TextUtils.isEmpty(this.sdkVersionName)) {
            return this.sdkVersionName;
        }

        try {
            //不支持该数据时直接返回空串
            if (!FeatureManager.getInstance().isPushSupported()) {
                // When push is unsupported, the empty result is returned without being cached.
                return "";
            }

            // Reads a public static field by reflection; a missing class or field throws and lands
            // in the catch.
            Class c = Class.forName("cn.jpush.android.local.JPushConstants");
            Field field = c.getField("SDK_VERSION_NAME");
            Object versionName = field.get(null);
            // A non-String value would throw ClassCastException here, which the catch also turns
            // into an empty string.
            this.sdkVersionName = versionName == null ? "" : (String) versionName; // 用空字符串替换null
        } catch (Exception e) {
            StringUtils.logFatal(e, StringUtils.newBuilder("get jpush sdk version name failed: "), "SDKStateManager");
            this.sdkVersionName = ""; // 出现异常时设置为空字符串
        }

        return this.sdkVersionName != null ? this.sdkVersionName : "";
    }

    /**
     * 获取设备密码
     *
     * @return 设备密码
     */
    public String getPassword() {

        return PreferenceStore.getInstance().getString("password", "");
    }

    /**
     * 获取当前服务器时间
     *
     * @return 当前服务器时间戳（秒）
     */
    public long getCurrentServerTime() {

        // The result is in seconds, not milliseconds, because toServerSeconds divides by 1000.
        return toServerSeconds(System.currentTimeMillis());
    }

    /**
     * 获取用户唯一标识
     *
     * @return 用户标识
     */
    public long getUid() {

        return PreferenceStore.getInstance().getLong("uid", 0L);
    }

    /**
     * 是否已获得授权
     *
     * @return true表示已授权
     */
    public boolean isAuthorized() {

        return this.authorized.get();
    }

    /**
     * 是否在前台
     *
     * @return true表示在前台
     */
    public boolean isForeground() {

        return this.foreground.get();
    }


    /**
     * 是否时间同步
     * <p>
     * 如果没有获得服务器时间返回false
     *
     * @return true表示已同步
     */
    public boolean isTimeSynced() {
        // True once any updateConfig call has carried serverTime; nothing in this class sets it
        // back to false.
        return this.timeSynced.get();
    }

    /**
     * Holder idiom: INSTANCE is built on the first getInstance call, under the JVM's thread-safe
     * class initialization.
     */
    public abstract static class InstanceHolder {
        private static final SDKStateManager INSTANCE = new SDKStateManager();

        public static SDKStateManager getInstance() {
            return INSTANCE;
        }
    }
}
