/*
 * Decides, per config id, whether data may be collected or a topic reported, and works out start
 * delays for collection tasks. shouldCollectData checks authorization from SDKStateManager and the
 * CollectSwitch flag. It then hands off to shouldCollectFromService, which loads the CollectConfig
 * from ConfigManager and applies the RPP window, foreground mode, frequency limit and count limit
 * in that order, reporting a StatReporter code at the first refusal or on success.
 * shouldCollectAll runs the same gates selectively and reports nothing. shouldCollectTopic
 * replaces the foreground, frequency and count gates with a per-tag interval. Frequency and count
 * state is kept per id in controlStates and is shared by every caller of the singleton.
 */
package cn.jiguang.commons.data;

import app.util.StringUtils;

import cn.jiguang.commons.device.MapHelper;
import cn.jiguang.commons.collect.ControlState;
import cn.jiguang.commons.collect.CollectConfig;
import cn.jiguang.commons.config.CollectSwitch;
import cn.jiguang.commons.config.ConfigConstants;
import cn.jiguang.commons.config.ConfigManager;
import cn.jiguang.commons.log.Logger2;
import cn.jiguang.commons.stat.StatReporter;
import cn.jiguang.commons.topic.TopicRecorder;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 数据收集控制器，用于控制各类数据的收集逻辑
 */
public class DataCollectionController {

    /**
     * A copy of ConfigConstants.CONFIG_LIST taken at construction, so later structural changes to
     * that list do not appear here.
     */
    private List configList;

    /**
     * Tags that calcTaskDelay has already given their cold delay. Access is guarded by
     * synchronizing on the list itself, and entries are only ever added.
     */
    private List seenTags;

    /**
     * Maps each config id to its ControlState, which holds the last allowed time, the allowed
     * count and the collected-once flag. getControlState creates an entry on first use, and
     * nothing in this class removes one.
     */
    private ConcurrentHashMap controlStates;

    /**
     * Config ids whose RPP interval isInRpp raises to a floor. The list holds Integer objects, so
     * contains with an autoboxed int id finds them.
     */
    private List extendedIds;

    /**
     * Private, so the only instance is the one InstanceHolder builds; init fills every field
     * before getInstance can hand that instance out.
     */
    private DataCollectionController() {
        init();
    }

    public static DataCollectionController getInstance() {
        return InstanceHolder.getInstance();
    }

    private void init() {
        configList = new ArrayList(ConfigConstants.CONFIG_LIST);
        seenTags = new ArrayList();
        controlStates = new ConcurrentHashMap();
        ArrayList tempList = new ArrayList();
        extendedIds = tempList;
        // 1106 is the only id given the extended RPP floor in isInRpp.
        tempList.add(Integer.valueOf(1106));
    }

    /**
     * 检查采集次数是否已达到上限
     *
     * <p>从配置中获取最大采集数量，count 为已允许的采集次数。</p>
     *
     * @param configId 数据类型ID
     * @param config 采集频率配置详情
     * @return true=未达上限允许采集，false=已达上限禁止采集
     */
    private boolean checkCountLimit(int configId, CollectConfig config) {
        // A limit of 0 or less means no cap, and in that case no ControlState is created or read.
        long limitCount = config.getCountLimit();
        if (limitCount <= 0L) {
            // 没有限制
            return true;
        }

        ControlState state = getControlState(configId, config);
        // Locking the state makes the read, compare and increment one step, so two threads cannot
        // both take the last slot. For example, with limit 3 and count 2, the first caller sets
        // count to 3 and passes, and the next caller sees 3 >= 3 and is refused.
        synchronized (state) {
            int count = state.count;
            if (count >= limitCount) {
                Logger2.debug("DataCollectionController", "scd:" + configId + " count limited:" + state.count + "/" + limitCount);
                // 达到上限, 不能采集
                return false;
            }
            // 未达到上限,自增计数并允许采集
            state.count = count + 1;
            Logger2.debug("DataCollectionController", "scd:" + configId + " count check ok:" + state.count + "/" + limitCount);
            return true;
        }
    }

    /**
     * 检查应用前后台状态与采集配置的匹配情况
     *
     * <p>前台判断逻辑  通过 SDKStateManager 获取当前前台状态</p>
     *
     * @param config 采集频率配置详情
     * @return true=允许采集, false=禁止采集
     */
    private boolean checkForeground(CollectConfig config) {
        // The flag comes from the isForeground value that SDKStateManager.updateConfig last set;
        // it starts out false.
        boolean isAppForeground = SDKStateManager.getInstance().isForeground();
        Logger2.debug("DataCollectionController", "fg check:" + isAppForeground);
        if (isAppForeground) {
            // 应用当前在前台，允许采集
            return true;
        }

        // 应用不在前台，检查配置是否允许后台采集
        // 0 为仅前台采集
        // 非0 表示(前台采集 和 后台采集)
        return config.getBackgroundMode() != 0;
    }

    /**
     * 检查数据采集频率限制
     * freq 取值：-1=仅采集一次, 0=不限制, >0=频率控制(单位:毫秒)
     *
     * @param configId 数据类型ID
     * @param config 采集频率配置详情
     * @return true=允许采集, false=禁止采集
     */
    private boolean checkFrequency(int configId, CollectConfig config) {
        // Values are in milliseconds; -1 means once per state, 0 means unlimited, and any other
        // negative value falls through to the final return and is allowed.
        int freq = config.getFrequency();
        String logPrefix;


        if (freq == 0) {
            // frequency=0：不限制频率
            logPrefix = "scd:" + configId + " freq 0";
            Logger2.debug("DataCollectionController", logPrefix);
            return true;
        }

        // The state is fetched only after the freq 0 case, so ids with unlimited frequency get no
        // ControlState from this method.
        ControlState state = getControlState(configId, config);
        long nowTime = System.currentTimeMillis();
        // compareAndSet lets only the caller that flips collected from false to true pass, even
        // when calls race; later calls see true and are refused.
        if (freq == -1) {
            // frequency=-1：仅允许首次采集
            if (!state.collected.compareAndSet(false, true)) {
                logPrefix = "scd:" + configId + " freq -1 collected";
                Logger2.debug("DataCollectionController", logPrefix);
                return false;
            }
            logPrefix = "scd:" + configId + " freq -1 check ok";
            Logger2.debug("DataCollectionController", logPrefix);
            return true;
        }

        if (freq > 0) {
            // frequency>0：基于时间间隔控制
            synchronized (state) {
                // Example: with freq 60000 and a fresh state, lastTime is 0, so the gap is the
                // whole current time and the call passes. A call 30000 ms later has timeDiffAbs
                // 30000 < 60000, is skipped, and logs elapsed 30s, limit 60s.
                long timeDiff = nowTime - state.lastTime;
                // Because the absolute difference is used, a clock set back by at least freq also
                // counts as enough elapsed time.
                long timeDiffAbs = Math.abs(timeDiff);
                long currentInterval = timeDiffAbs / 1000L;
                // Integer division here only shapes the log text; the comparison below uses the
                // full millisecond values.
                long requiredInterval = freq / 1000;
                // Only an allowed call moves lastTime, so refused calls do not push the window
                // forward.
                if (timeDiffAbs < freq) {
                    // 当前时间距离上次采集时间小于允许的时间间隔
                    logPrefix = "scd:" + configId + " freq check: elapsed:" + currentInterval + "s, limit:" + requiredInterval + "s, result:skip";
                    Logger2.debug("DataCollectionController", logPrefix);
                    return false;
                } else {
                    // 当前时间距离上次采集时间,满足时间间隔,更新上次成功采集的时间
                    state.lastTime = nowTime;
                    logPrefix = "scd:" + configId + " freq check: elapsed:" + currentInterval + "s, limit:" + requiredInterval + "s, result:allow";
                    Logger2.debug("DataCollectionController", logPrefix);
                    return true;
                }
            }
        }
        // 其他取值不限制
        return true;
    }

    /**
     * 根据配置ID, 检查是否应该通过服务采集数据,此方法为高级接口，内部包含多层校验：
     *
     * <ul>
     * <li>1. 配置有效性检查</li>
     * <li>2. RPP 期间检查</li>
     * <li>3. 前后台状态控制</li>
     * <li>4. 采集频率限制</li>
     * <li>5. 采集总量限制</li>
     * </ul>
     *
     * @param configId 数据类型ID
     * @param forceSync 为 true 时跳过以上校验直接允许采集
     * @return true=允许采集, false=禁止采集
     */
    private boolean shouldCollectFromService(int configId, boolean forceSync) {
        // Any Throwable from the gates, including from StatReporter, is logged and turns into
        // false.
        try {
            // forceSync skips even the config lookup, so an id with no CollectConfig still passes
            // and its frequency and count state is left untouched.
            if (forceSync) {
                StatReporter.getInstance().report(configId, 3009);
                return true;
            }

            // 检查配置有效性
            CollectConfig config = ConfigManager.getInstance().getConfig(configId);
            if (config == null) {
                Logger2.debug("DataCollectionController", "scd:" + configId + " disabled");
                StatReporter.getInstance().report(configId, 3010);
                return false;
            }

            // 检查是否处于RPP期间
            if (isInRpp(config)) {
                StatReporter.getInstance().report(configId, 3011);
                return false;
            }

            // 检查应用前后台状态
            if (!checkForeground(config)) {
                Logger2.debug("DataCollectionController", "scd:" + configId + " not fg");
                StatReporter.getInstance().report(configId, 3012);
                return false;
            }

            // 检查上报频率
            if (!checkFrequency(configId, config)) {
                // A refusal here comes before the count check, so no count slot is used. A pass,
                // however, has already stored lastTime before checkCountLimit runs, even if that
                // check then refuses.
                StatReporter.getInstance().report(configId, 3013);
                return false;
            }

            // 检查上报总量限制
            if (!checkCountLimit(configId, config)) {
                StatReporter.getInstance().report(configId, 3014);
                return false;
            }

            // 所有校验通过
            StatReporter.getInstance().report(configId, 3015);
            return true;
        } catch (Throwable e) {
            StringUtils.logMessage(e, StringUtils.newBuilder("shouldCollectDataFromService failed: "), "DataCollectionController");
        }
        return false;
    }

    /**
     * 获取指定数据类型的控制状态对象
     *
     * <p>如果状态对象不存在则自动创建，最后访问时间、首次收集标志等状态。</p>
     *
     * @param configId 数据类型ID
     * @param config 采集频率配置详情
     * @return ControlState 对象
     */
    private ControlState getControlState(int configId, final CollectConfig config) {
        // MapHelper.getOrCreate is handed a Callable for the id; call delegates to create, which
        // logs and builds a new state.
        return (ControlState) MapHelper.getOrCreate(controlStates, Integer.valueOf(configId), new Callable() {
            public ControlState create() {
                ControlState newState;
                Logger2.debug("DataCollectionController", StringUtils.newBuilder("create control state:").append(configId).toString());
                newState = new ControlState();
                // Starting lastTime at 0 makes the first frequency check see a gap equal to the
                // current epoch milliseconds, so it passes for any realistic freq.
                newState.lastTime = 0L;
                newState.count = 0;
                return newState;
            }

            @Override
            public Object call() {
                return create();
            }
        });
    }

    /**
     * 根据Tag获取对应的数据类型ID
     *
     * @param tag 任务标签
     * @return 数据类型ID，未找到返回-1
     */
    public int getConfigId(String tag) {
        // Unknown tags give -1, which shouldCollectTopic treats as having no mapping.
        Integer configId = (Integer) ConfigConstants.TAG_CONFIG_IDS.get(tag);
        if (configId != null) {
            return configId.intValue();
        }
        return -1;
    }

    /**
     * 计算任务的初始延迟时间
     *
     * <p>对于指定数据类型，首次执行时会额外增加{@link CollectConfig#getColdDelay()}的延迟；
     * 后续执行则只使用传入的基础延迟时间。</p>
     *
     * @param tag 任务标签，用于标识和记录已执行的任务
     * @param configId 数据类型ID，用于获取延迟配置
     * @param baseDelay 基础延迟时间（毫秒），所有任务都会加上此值
     * @return 计算后的总延迟时间（毫秒）
     */
    public long calcTaskDelay(String tag, int configId, long baseDelay) {
        try {
            CollectConfig config = ConfigManager.getInstance().getConfig(configId);
            // With no config, the tag is not recorded, so the cold delay can still apply on a
            // later call once a config exists.
            if (config == null) {
                Logger2.debug("DataCollectionController", "tag:" + tag + " scd:" + configId + " no config, delay:" + (baseDelay / 1000L) + "s");
                return baseDelay;
            }

            long coldDelay = config.getColdDelay();
            long totalDelay;
            // Keyed by tag rather than config id, so two tags sharing an id each get the cold
            // delay once. Example: baseDelay 5000 and coldDelay 10000 give 15000 on a tag's first
            // call and 5000 on each later call.
            synchronized (seenTags) {
                if (seenTags.contains(tag)) {
                    // 非首次执行,使用基础延迟
                    totalDelay = baseDelay;
                    // Zeroing coldDelay only affects the log line below; the returned value is
                    // already set.
                    coldDelay = 0;
                } else {
                    // 首次执行,额外加上配置的延迟时间
                    totalDelay = baseDelay + coldDelay;
                    // 标记该任务已执行
                    seenTags.add(tag);
                }
            }
            Logger2.debug("DataCollectionController", "tag:" + tag + " scd:" + configId + " calc delay:" + (totalDelay / 1000L) + "s (cold:" + (coldDelay / 1000L) + "s + extra:" + (baseDelay / 1000L) + "s)");

            return totalDelay;
        } catch (Exception e) {
            StringUtils.logError(e, new StringBuilder("calc task delay failed, tag:").append(tag).append(" scd:").append(configId).append(", err:"), "DataCollectionController");
        }

        // 异常时返回原始延迟
        return baseDelay;
    }

    /**
     * Runs the same gates as shouldCollectData and reports no StatReporter codes. Authorization
     * and the config lookup are always checked; every other gate is optional through its flag. The
     * answer is a Boolean returned as Object. Passing false for checkFreq and checkCount leaves
     * ControlState untouched.
     */
    public Object shouldCollectAll(int configId, boolean checkEnableState, boolean checkRppState, boolean checkForegroundState, boolean checkFreq, boolean checkCount) {

        // Starts as FALSE so the catch path returns a refusal.
        Boolean result = Boolean.FALSE;
        try {
            // 必须已授权
            if (!SDKStateManager.getInstance().isAuthorized()) {
                Logger2.debug("TopicManager", " scd:" + configId + " disabled use no auth");
                result= Boolean.valueOf(false);
                return result;
            }

            // 检查全局enable配置
            if (checkEnableState) {
                if (!CollectSwitch.getInstance().isEnabled(configId)) {
                    result= Boolean.valueOf(false);
                    return result;
                }
            }
            // 检查数据配置项
            CollectConfig config = ConfigManager.getInstance().getConfig(configId);
            if (config == null) {
                Logger2.debug("DataCollectionController", "scd:" + configId + " disabled");
                result=Boolean.valueOf(false) ;
                return result;
            }

            //检查是否在RPP期间
            if (checkRppState) {
                if (isInRpp(config)) {
                    result=Boolean.valueOf(false) ;
                    return  Boolean.valueOf(false);
                }
            }
            //检查前后台状态
            if (checkForegroundState) {
                if (!checkForeground(config)) {
                    result= Boolean.valueOf(false);
                    return result;
                }
            }

            //检查频率限制

            if (checkFreq) {
                if (!checkFrequency(configId, config)) {
                    result=Boolean.valueOf(false) ;
                    return result;
                }
            }
            //检查采集总量限制
            if (checkCount) {
                if (!checkCountLimit(configId, config)) {
                    result=Boolean.valueOf(false) ;
                    return result;
                }
            }
            result = Boolean.valueOf(true);
            return result;
        } catch (Throwable e) {
            StringUtils.logMessage(e, StringUtils.newBuilder("shouldCollectData all enable failed: "), "DataCollectionController");
        }
        return result;
    }
    /**
     *根据配置Id  来判断 是否可以采集数据,是 shouldCollectData 但参数传false 的简化版本
     *
     * @see #shouldCollectData(int, boolean)
     */
    public boolean shouldCollect(int configId) {
        return shouldCollectData(configId,false);
    }
    /**
     * 根据配置Id  来判断 是否可以采集数据
     * <p>
     * 该方法为数据采集入口控制,负责根据配置判断指定数据类型
     * 是否允许被采集，涉及：
     * <ul>
     * <li>授权状态检查</li>
     * <li>采集开关状态检查</li>
     * <li>{@link #shouldCollectFromService(int, boolean)} 中的其余校验</li>
     * </ul>
     * </p>
     *
     * @param configId 需要进行采集控制的数据类型ID
     *                        取值范围参考 {@link ConfigConstants} 相关常量参考
     * @param forceSync           是否强制同步采集
     *                            <ul>
     *                                <li>{@code true}：授权和开关检查通过后直接允许采集，跳过其余校验</li>
     *                                <li>{@code false}：遵循正常采集流程</li>
     *                            </ul>
     * @return boolean 采集决策结果
     * <ul>
     * <li>{@code true}：允许进行数据采集</li>
     * <li>{@code false}：禁止采集，不满足采集条件时返回</li>
     * </ul>
     * @see #shouldCollectFromService(int, boolean)
     */
    public boolean shouldCollectData(int configId, boolean forceSync) {
        try {
            // 必须已授权 没有授权时,直接返回false
            if (!SDKStateManager.getInstance().isAuthorized()) {
                Logger2.debug("TopicManager", " scd:" + configId + " disabled use no auth");
                StatReporter.getInstance().report(configId, 3007);
                return false;
            }

            // 检查全局enable配置检查配置中心开关
            if (!CollectSwitch.getInstance().isEnabled(configId)) {
                StatReporter.getInstance().report(configId, 3008);
                return false;
            }
            // 检查数据配置项 进行后续校验
            return shouldCollectFromService( configId, forceSync);
        } catch (Throwable e) {
            // A Throwable from the authorization or switch checks is logged and gives false;
            // shouldCollectFromService catches its own.
            StringUtils.logMessage(e, StringUtils.newBuilder("shouldCollectData failed: "), "DataCollectionController");
        }
        return false;
    }

    /**
     * 判断指定Tag的主题是否可以上报
     * 导致无法上报的原因包括：
     * <ul>
     * <li>未找到对应的数据类型配置</li>
     * <li>未授权采集权限</li>
     * <li>采集开关关闭</li>
     * <li>处于RPP期间</li>
     * <li>距离上次上报时间未超过间隔时间</li>
     * <li>异常情况下</li>
     * </ul>
     *
     * @param tag       待检查的主题标签
     * @param localTime 当前时间（客户端时间，毫秒）
     * @return true=可以上报，false=不可上报
     */
    public boolean shouldCollectTopic(String tag, long localTime) {
        // The -1 check runs before the try and before any stat is reported, so unmapped tags leave
        // no StatReporter record.
        int configId = getConfigId(tag);
        if (configId == -1) {
            Logger2.debug("TopicManager", tag + " no config mapping found, result:skip");
            return false;
        }

        try {
            // 必须已授权
            if (!SDKStateManager.getInstance().isAuthorized()) {
                Logger2.debug("TopicManager", tag + " scd:" + configId + " disabled use no auth. result:skip");
                StatReporter.getInstance().report(configId, 3007);
                return false;
            }

            // 检查全局enable配置
            if (!CollectSwitch.getInstance().isEnabled(configId)) {
                StatReporter.getInstance().report(configId, 3008);
                return false;
            }
            // 检查数据配置项
            CollectConfig config = ConfigManager.getInstance().getConfig(configId);
            if (config == null) {
                Logger2.debug("TopicManager", tag + " scd:" + configId + " disabled, result:skip");
                StatReporter.getInstance().report(configId, 3010);
                return false;
            }

            //检查是否在RPP期间
            if (isInRpp(config)) {
                Logger2.debug("TopicManager", tag + " scd:" + configId + " disabled in rpp, result:skip");
                StatReporter.getInstance().report(configId, 3011);
                return false;
            }

            //检查时间间隔
            long lastReportTime = TopicRecorder.getLastReportTime(tag);
            // A non-positive configured interval falls back to 86400000 ms, that is 24 hours.
            long intervalLimit = config.getInterval() > 0L ? config.getInterval() : 86400000L;

            // Topics skip the foreground, frequency and count gates and never touch ControlState;
            // only the stored last report time limits them.
            boolean result = false;
            String resultReason;
            // A stored time of 0 is read as never reported, so the first report for a tag passes
            // whatever localTime is.
            if (lastReportTime == 0L) {
                // 首次上报
                result = true;
                Logger2.debug("TopicManager", tag + " scd:" + configId + " interval check: first, result:allow");
            } else {
                // 检查时间间隔,本地时间差的绝对值 大于限制时长
                long timeDiff = Math.abs(localTime - lastReportTime);
                // The test is strict, so a gap equal to the limit is skipped. Example: interval
                // 3600000, last report 1000000 and localTime 4700000 give a gap of 3700000 >
                // 3600000, which is allowed. The absolute value also lets a localTime earlier than
                // the last report pass when it is far enough away.
                result = timeDiff > intervalLimit;
                long elapsedSeconds = timeDiff / 1000L;
                long limitSeconds = intervalLimit / 1000L;
                resultReason = result ? "allow" : "skip";
                Logger2.debug("TopicManager", tag + " scd:" + configId + " interval check: elapsed:" + elapsedSeconds + "s, limit:" + limitSeconds + "s, result:" + resultReason);
            }

            // 根据结果记录统计日志
            if (result) {
                StatReporter.getInstance().report(configId, 3015);
            } else {
                StatReporter.getInstance().report(configId, 3016);
            }

            return result;
        } catch (Throwable e) {
            StringUtils.logMessage(e, StringUtils.newBuilder("shouldCollectTopic failed: "), "DataCollectionController");
        }

        return false;
    }

    /**
     * Unknown tags give 0. shouldCollectTopic does not read this table; it takes its interval from
     * CollectConfig.getInterval.
     */
    public long getTopicInterval(String tag) {
        Long interval = (Long) ConfigConstants.TAG_INTERVALS.get(tag);
        if (interval != null) {
            return interval.longValue();
        }
        return 0L;
    }

    /**
     * Measures the RPP window from the stored rtime; config must not be null. A non-positive
     * interval means there is no window, and a missing rtime counts as inside it. Example:
     * interval 3600000 and an rtime 600000 ms ago give 600000 < 3600000, so the result is true.
     */
    public boolean isInRpp(CollectConfig config) {
        int configId = config.getId();
        long rppInterval = config.getRppInterval();
        // For listed ids, the interval is raised to at least 604800000 ms; a larger configured
        // value is kept.
        if (extendedIds.contains(configId)) {
            rppInterval = Math.max(rppInterval, 604800000L);
        }
        boolean result = false;
        String logSuffix;
        if (rppInterval <= 0L) {
            return false;
        }

        // rtime is read by SDKStateManager from PreferenceStore; it is separate from the
        // serverTime offset used for report timestamps.
        long serverTime = SDKStateManager.getInstance().getRtime();
        if (serverTime <= 0L) {
            // 未获取到服务器返回的时间时视为处于RPP期间
            result = true;
            logSuffix = "scd:" + configId + " server time <=0,value=" + serverTime + "result: in rpp";
            Logger2.debug("DataCollectionController", logSuffix);
            return true;
        }

        // 计算本地时间与服务器时间的差值   绝对值
        long timeDiff = Math.abs(System.currentTimeMillis() - serverTime);
        long elapsedSeconds = timeDiff / 1000L;
        long limitSeconds = rppInterval / 1000L;
        // The absolute difference means an rtime in the future is treated the same as one equally
        // far in the past.
        result = timeDiff < rppInterval;

        if (result) {
            logSuffix = "scd:" + configId + " elapsed:" + elapsedSeconds + "s, limit:" + limitSeconds + "s, result: in rpp";  // 差值小于限制时处于RPP期间
            Logger2.debug("DataCollectionController", logSuffix);
        }
        return result;
    }

    /**
     * Holder idiom: the JVM initializes this class, and so builds INSTANCE, on the first
     * getInstance call, and class initialization is thread-safe.
     */
    public abstract static class InstanceHolder {
        private static final DataCollectionController INSTANCE = new DataCollectionController();

        public static DataCollectionController getInstance() {
            return INSTANCE;
        }
    }
}
