/*
 * Gives typed access to collected data by config id. Every read goes through getData, which
 * rejects ids that are null or not supported by ConfigConstants and otherwise asks the DataStore,
 * passing forceSerial through. The typed getters narrow or convert that value, turning conversion
 * errors into a default or null instead of throwing. The batch methods loop over ids and skip
 * those that fail validation.
 */
package cn.jiguang.commons.data;

import app.util.StringUtils;

import cn.jiguang.commons.config.ConfigConstants;
import cn.jiguang.commons.log.Logger2;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class DataManager {

    /**
     * Created once with the singleton; every read is delegated to it.
     */
    private final DataStore dataStore;

    private DataManager() {
        this.dataStore = new DataStore();
    }

    public static DataManager getInstance() {
        return InstanceHolder.getInstance();
    }

    private boolean isValidConfigId(Integer configId) {
        try {
            if (configId == null) {
                Logger2.warn("DataManager", "gd: null configId");
                return false;
            }
            if (ConfigConstants.isSupported(configId)) {
                return true;
            }
            Logger2.warn("DataManager", "gd:" + configId + " not found");
            return false;
        } catch (Exception e) {
            // Any Exception from the support check counts as invalid, so a failing check yields
            // null data rather than an error.
            return false;
        }
    }

    /**
     * 获取int值
     *
     * @param configId         数据id
     * @param forceSerial 是否触发串行收集
     * @param def   默认值
     * @return int值
     */
    public int getInt(int configId, boolean forceSerial, int def) {
        int value = def;
        try {
            // Conversion order: Integer is used as is, and any other Number goes through intValue,
            // so a Double 3.9 becomes 3. A String goes through Integer.parseInt, and a non-numeric
            // one throws NumberFormatException, which is logged and gives def. Null and all other
            // types also give def.
            Object obj = getData(configId, forceSerial);
            if (obj instanceof Integer) {
                return ((Integer) obj).intValue();
            } else if (obj instanceof Number) {
                return ((Number) obj).intValue();
            } else if (obj instanceof String) {
                return Integer.parseInt((String) obj);
            } else {
                return def;
            }
        } catch (Exception e) {
            value = def;
            StringUtils.logFatal(e, StringUtils.newBuilderIntString("cast int err:", configId, ":"), "DataManager");
            return value;
        }
    }

    /**
     * 获取任意类型的数据，不强制刷新缓存
     *
     * @param configId 数据id
     * @return object数据对象
     */
    public Object getData(int configId) {
        return getData(configId, false);
    }

    /**
     * 获取任意类型的数据
     *
     * @param configId        数据id
     * @param forceSerial 是否触发串行收集
     * @return object数据对象
     */
    public Object getData(int configId, boolean forceSerial) {
        // Invalid ids return null without reaching the DataStore, so callers cannot tell an
        // unsupported id from a stored null value.
        if (!isValidConfigId(Integer.valueOf(configId))) {
            return null;
        }
        if (forceSerial) {
            // The debug line is written only for forced serial reads.
            Logger2.debug("DataManager", "cmd:" + configId);
        }
        return dataStore.getData(configId, forceSerial);
    }


    /**
     * 获取特定类型的数据
     *
     * @param cls               目标类型
     * @param configId          数据id
     * @param forceSerial   是否触发串行收集
     * @param <T>               任意类型
     * @return 指定类型的对象数据
     */
    @SuppressWarnings("unchecked")
    public <T> T getTyped(Class<T> cls, int configId, boolean forceSerial) {
        Object obj;
        try {
            obj = getData(configId, forceSerial);
            if (obj == null) {
                return null;
            }
            // A value of another type yields null rather than a ClassCastException, so callers
            // must check for null.
            if (cls.isInstance(obj)) {
                return (T) obj;
            }
            return null;
        } catch (Exception e) {
           StringUtils.logFatal(e, StringUtils.newBuilder("cast ").append(cls.getSimpleName()).append(" err:").append(configId).append(":"), "DataManager");
            return null;
        }
    }
    /**
     * 获取特定类型的数据; 不触发串行收集
     *
     * @param cls               目标类型
     * @param configId          数据id
     * @param <T>               任意类型
     * @return 指定类型的对象数据
     */
    @SuppressWarnings("unchecked")
    public <T> T getTyped(Class<T> cls, int configId) {
      return (T) getTyped(cls, configId, false);
    }

    /**
     * 批量获取数据
     *
     * @param dataTypes               数据配置项id集合
     * @return Map 数据对象
     */
    public Map getDataMap(Map dataTypes) {
        // Keys are config ids, and each value says whether to force serial collection for that id;
        // a null value counts as false.
        if (dataTypes == null || dataTypes.isEmpty()) {
            return Collections.emptyMap();
        }
        HashMap resultMap = new HashMap(dataTypes.size());
        for (Map.Entry entry : (Set<Map.Entry>) dataTypes.entrySet()) {
            // Keys must be Integer and values Boolean or null. These casts sit outside the try
            // blocks, so an entry of another type throws out of the method.
            Integer actionId = (Integer) entry.getKey();
            Boolean forceSerial = (Boolean) entry.getValue();
            try {
                // Ids that fail validation are left out of the result, while valid ids whose data
                // is null are stored with a null value.
                if (isValidConfigId(actionId)) {
                    try {
                        resultMap.put(actionId,  getData(actionId.intValue(), forceSerial != null ? forceSerial.booleanValue() : false));
                    } catch (Throwable error) {
                        Logger2.error("DataManager", "error getting data for actionid " + actionId + ":" + error.getMessage());
                    }
                }
            } catch (Exception e) {
                StringUtils.logError(e, new StringBuilder("error validating actionid ").append(actionId).append(" in map getdata:"), "DataManager");
            }
        }
        return resultMap;
    }
    /**
     * 批量获取数据
     *
     * @param actionIds 数据配置项id集合
     * @return Map 数据对象
     */
    public Map getDataBatch(Set actionIds) {
        if (actionIds == null || actionIds.isEmpty()) {
            return Collections.emptyMap();
        }
        HashMap resultMap = new HashMap(actionIds.size());
        for (Object actionIdObj : actionIds) {
            Integer actionId = (Integer) actionIdObj;
            try {
                // Same rule as getDataMap: invalid ids are absent from the map. Each id is read
                // without forcing serial collection.
                if (isValidConfigId(actionId)) {
                    try {
                        resultMap.put(actionId, getData( actionId.intValue()));
                    } catch (Throwable error) {
                        Logger2.error("DataManager", "error getting data for actionid " + actionId + ":" + error.getMessage());
                    }
                }
            } catch (Exception e) {
                StringUtils.logError(e, new StringBuilder("error validating actionid ").append(actionId).append(" in batch getdata:"), "DataManager");
            }
        }
        return resultMap;
    }
    /**
     * 获取集合类型的数据
     *
     * @param actionId 数据id
     * @return List对象数据
     */
    public List getList(int actionId) {
        return getList(actionId, false);
    }

    /**
     * 获取集合类型的数据
     *
     * @param actionId 数据id
     * @param forceSerial   是否触发串行收集
     * @return List对象数据
     */
    public List getList(int actionId, boolean forceSerial) {

        try {
            Object value = getData(actionId, forceSerial);
            // Non-List values give null, the same as a missing value.
            if (value instanceof List) {
                return (List) value;
            }
            return null;
        } catch (Exception e) {
            StringUtils.logFatal(e, StringUtils.newBuilderIntString("cast list err:", actionId, ":"), "DataManager");
        }
        return null;
    }

    /**
     * 获取String类型的数据（不强制串行队列）
     *
     * @param dataId 数据id
     * @return String对象数据
     */
    public String getString(int dataId) {
        return getString(dataId, false);
    }

    /**
     * 获取String类型的数据
     *
     * @param actionId          数据id
     * @param forceSerial   是否触发串行收集
     * @return String对象数据
     */
    public String getString(int actionId, boolean forceSerial) {

        try {
            Object value = getData(actionId, forceSerial);
            if (value == null) {
                return null;
            }
            if (value instanceof String) {
                return (String) value;
            }
            // Other types are turned into text with toString, so an Integer 42 becomes "42".
            return value.toString();
        } catch (Exception e) {
            StringUtils.logFatal(e, StringUtils.newBuilderIntString("cast str err:", actionId, ":"), "DataManager");
            return null;
        }
    }

    /**
     * Holder idiom: INSTANCE, and with it the DataStore, is built on the first getInstance call.
     */
    public abstract static class InstanceHolder {
        private static final DataManager INSTANCE = new DataManager();

        public static DataManager getInstance() {
            return INSTANCE;
        }
    }
}
