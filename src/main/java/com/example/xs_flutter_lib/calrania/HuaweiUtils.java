/*
 * Bridges a JavaScript caller to the CalraNia kit: each public method starts an asynchronous
 * CalraNia request and later reports a JSON string through the shared HwCallback under a
 * caller-chosen key, which must first be registered with setCallback. Being a single-constant
 * enum, one instance holds the SettingController and the callback table for every caller.
 * Authorization runs in two steps: requestAuth opens the consent screen, and the activity's result
 * must then be handed to handlerResult, which needs the controller that requestAuth stored. Reads
 * turn samples into small holder classes with string fields for Gson, while insert writes one
 * body-composition sample and only logs the outcome.
 */
package com.example.xs_flutter_lib.calrania;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import com.example.xs_flutter_lib.MyUniJSCallback;
import com.example.xs_flutter_lib.SdkEvent;
import com.google.gson.Gson;
import com.huawei.hmf.tasks.OnFailureListener;
import com.huawei.hmf.tasks.OnSuccessListener;
import com.huawei.hmf.tasks.Task;
import com.huawei.hms.hihealth.DataController;
import com.huawei.hms.hihealth.HuaweiHiHealth;
import com.huawei.hms.hihealth.SettingController;
import com.huawei.hms.hihealth.data.ActivityRecord;
import com.huawei.hms.hihealth.data.ActivitySummary;
import com.huawei.hms.hihealth.data.DataCollector;
import com.huawei.hms.hihealth.data.DataType;
import com.huawei.hms.hihealth.data.Field;
import com.huawei.hms.hihealth.data.SamplePoint;
import com.huawei.hms.hihealth.data.SampleSet;
import com.huawei.hms.hihealth.data.ScopeLangItem;
import com.huawei.hms.hihealth.data.Scopes;
import com.huawei.hms.hihealth.options.ActivityRecordReadOptions;
import com.huawei.hms.hihealth.options.ReadOptions;
import com.huawei.hms.hihealth.result.ActivityRecordReply;
import com.huawei.hms.hihealth.result.HealthKitAuthResult;
import com.huawei.hms.hihealth.result.ReadReply;
import com.huawei.hms.support.api.entity.auth.Scope;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.TimeUnit;

public enum HuaweiUtils {
    /**
     * The only constant, so every caller shares the fields below.
     */
    instance;

    private static final String TAG = "HuaweiUtils";
    /**
     * Set by initService, requestAuth and getHealthAppAuthorization; handlerResult reads it, so it
     * must be set before an authorization result arrives.
     */
    private SettingController mSettingController;

    /**
     * Request code for startActivityForResult; handlerResult matches the same value, 1002, in its
     * switch.
     */
    private int REQUEST_AUTH = 1002;

    /**
     * Every asynchronous reply in this class goes through this key-to-callback table.
     */
    HwCallback callback = new HwCallback();
    // 创建Gson实例
    Gson gson = new Gson();

    /**
     * Creates the settings controller and reports whether one was obtained; any exception becomes
     * false instead of propagating.
     */
    public boolean initService(Context context) {
        try {
            mSettingController = HuaweiHiHealth.getSettingController(context);
            return mSettingController != null;
        } catch (Exception e) {
            Log.w(TAG, "initService failed: " + e.getMessage());
            return false;
        }
    }

    /**
     * Whether CalraNia (HealthKit / 运动健康) can be used on this device.
     */
    public boolean isHealthKitAvailable(Context context) {
        // Checks run in order (manufacturer, then controller creation, then an installed health
        // app), and the first that fails returns false after logging which check stopped it.
        if (!isNativeHuaweiOrHonorDevice()) {
            String manufacturer = Build.MANUFACTURER;
            Log.w(TAG, "isHealthKitAvailable false: not a native Huawei/Honor device (manufacturer="
                    + manufacturer + ")");
            return false;
        }
        if (!initService(context)) {
            Log.w(TAG, "isHealthKitAvailable false: initService failed");
            return false;
        }
        String healthPackage = findInstalledHealthAppPackage(context);
        if (healthPackage == null) {
            Log.w(TAG, "isHealthKitAvailable false: no health app in "
                    + Arrays.toString(HEALTH_APP_PACKAGES));
            return false;
        }
        // Reading the package info again only fetches versionName for the log; if that lookup
        // throws, the result is false.
        try {
            String versionName = context.getPackageManager().getPackageInfo(healthPackage, 0).versionName;
            Log.i(TAG, "isHealthKitAvailable true: " + healthPackage
                    + " version=" + versionName);
            return true;
        } catch (Exception e) {
            Log.w(TAG, "isHealthKitAvailable false: " + healthPackage + " " + e.getMessage());
            return false;
        }
    }

    /** Manufacturer is Huawei or Honor (native hardware). Does not treat MagicOS on other brands as CalraNia eligible. */
    private boolean isNativeHuaweiOrHonorDevice() {
        // A null manufacturer counts as not eligible.
        String manufacturer = Build.MANUFACTURER;
        if (manufacturer == null) {
            return false;
        }
        // Lower-casing with the root locale makes the match case-insensitive regardless of the
        // device language.
        manufacturer = manufacturer.toLowerCase(Locale.ROOT);
        boolean huaweiOrHonor =  manufacturer.equals("huawei") || manufacturer.equals("honor");
        Log.i(TAG, "isNativeHuaweiOrHonorDevice=" + huaweiOrHonor + " manufacturer=" + Build.MANUFACTURER);
        return huaweiOrHonor;
    }

    /**
     * Searched in this order; the first installed one is the one used.
     */
    private static final String[] HEALTH_APP_PACKAGES = {
            "com.huawei.health",
            "com.hihonor.health",
    };

    /**
     * Returns the first listed package the package manager knows, or null when none is installed;
     * getPackageInfo throws for an absent package, which moves the loop on to the next name.
     */
    private String findInstalledHealthAppPackage(Context context) {
        PackageManager pm = context.getPackageManager();
        for (String packageName : HEALTH_APP_PACKAGES) {
            try {
                pm.getPackageInfo(packageName, 0);
                return packageName;
            } catch (Exception ignored) {
                // try next
            }
        }
        return null;
    }

    /**
     * Revokes this app's consent and reports JSON true on success or false on failure to the
     * callback registered under key.
     */
    public void cancelAuthorization(Context context, final String key){
        HuaweiHiHealth.getConsentsController(context).cancelAuthorization(false)
                // 注册取消授权成功回调
                .addOnSuccessListener(new OnSuccessListener<Void>() {
                    @Override
                    public void onSuccess(Void aVoid) {
                        callback.invoke(gson.toJson(true), key);
                    }
                })
                // 注册取消授权失败回调
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        Log.e(TAG, "cancelAuthorization exception");
                        callback.invoke(gson.toJson(false), key);
                    }
                });
    }


    /**
     * Opens the consent screen for height/weight write, step read and activity record read; the
     * outcome arrives in the activity's onActivityResult, which must forward it to handlerResult
     * for the authorized scopes to be reported.
     */
    public void requestAuth(Activity activity) {
        mSettingController = HuaweiHiHealth.getSettingController(activity);

        // 构造运动步数读取、身高体重写入和活动记录读取的授权请求
        String[] scopeStrings = {"https://www.huawei.com/healthkit/heightweight.write",
                "https://www.huawei.com/healthkit/step.read",
                "https://www.huawei.com/healthkit/activityrecord.read"};
        Intent intent = mSettingController.requestAuthorizationIntent(scopeStrings, true);

        Log.i(TAG, "start authorization activity");
        activity.startActivityForResult(intent, REQUEST_AUTH);
    }

    /**
     * Maps a scope URI back to the name of the Scopes String constant that holds it, by reading
     * each String field through reflection. The first match wins, and null is returned when no
     * constant holds that URI, so callers can end up with null entries in their lists.
     */
    private String getScopeName(String scopeUri) {
        Class<Scopes> clazz = Scopes.class;
        java.lang.reflect.Field[] fields = clazz.getDeclaredFields();

        String field_name = null;

        for (java.lang.reflect.Field field : fields){
            if (field.getType() == String.class){
                try {
                    // A null receiver is used because the constants are read as static fields.
                    String value = (String) field.get(null);
                    if (scopeUri.equals(value)){
                        field_name = field.getName();
                        break;
                    }
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
            }
        }

        return field_name;

    }

    /**
     * Reports the names of the scopes this app currently holds as a JSON array under key; a null
     * reply or a missing description map gives [], and a failed request also gives an empty array.
     */
    public void getScopes(Context context, final String key) {

        HuaweiHiHealth.getConsentsController(context).get("zh-cn", "YOUR_APP_ID")
                // 注册功能权限请求成功回调
                .addOnSuccessListener(new OnSuccessListener<ScopeLangItem>() {
                    @Override
                    public void onSuccess(ScopeLangItem appScopeValue) {

                        Log.i(TAG, "getAppScopes success:" + appScopeValue);
                        if (appScopeValue != null && appScopeValue.getUrl2Desc() != null){
                            List<String> scopeList = new ArrayList<>();
                            // Only the keys of the URI-to-description map, the scope URIs, are
                            // used.
                            Iterator<String> iterator = appScopeValue.getUrl2Desc().keySet().iterator();
                            while (iterator.hasNext()){
                                String scope = iterator.next();
                                if (scope != null){
                                    scopeList.add(getScopeName(scope));
                                    Log.i(TAG, "getAppScopes " + scope + " name:" +getScopeName(scope));
                                }
                            }

                            Log.i(TAG, " callback:" + gson.toJson(scopeList));
                            callback.invoke(gson.toJson(scopeList), key);
                        } else {
                            callback.invoke("[]", key);
                        }
                    }
                })
                // 注册功能权限请求失败回调
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        callback.invoke(gson.toJson(new ArrayList<>()), key);
                        Log.e(TAG, "getAppScopes exception");
                    }
                });
    }


    /**
     * Asks whether the health app has granted access and reports JSON true or false under key; a
     * failed query reports false.
     */
    public void getHealthAppAuthorization(Context context, final String key) {
        mSettingController = HuaweiHiHealth.getSettingController(context);

        mSettingController.getHealthAppAuthorization().addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                e.printStackTrace();
                Log.i("TAG", "getHealthAppAuthorization failed");
                callback.invoke(gson.toJson(false), key);

            }
        })
                .addOnSuccessListener(new OnSuccessListener<Boolean>() {
                    @Override
                    public void onSuccess(Boolean flag) {
                        String stat = flag ? "success" : "failed";
                        callback.invoke(gson.toJson(flag), key);
                        Log.i("TAG", "getHealthAppAuthorization is " + stat);
                    }
                });
    }

    /**
     * Must be called for a key before any method that reports under that key, since HwCallback
     * looks the key up with no fallback.
     */
    public void setCallback(MyUniJSCallback myUniJSCallback, String key) {
        callback.setCallback(myUniJSCallback, key);
    }

    /**
     * Only request code 1002 is handled; any other code returns without a callback. Every outcome
     * reports under the requestHwScope event name rather than a caller key: a list of authorized
     * scope names on success, and [] for a null result, a failure or a missing account.
     */
    public void handlerResult(int requestCode, Intent data) {
        Log.i(TAG, "handlerResult requestCode=" + requestCode);
        switch (requestCode) {
            case 1002: {
                // Relies on mSettingController being set earlier, usually by requestAuth.
                HealthKitAuthResult result = mSettingController.parseHealthKitAuthResultFromIntent(data);
                Log.i(TAG, "handlerResult result=" + result);
                if (result == null) {
                    Log.w(TAG, "authorization fail: null result (HwID sign-in may have failed, errorCode unknown)");
                    callback.invoke("[]", SdkEvent.requestHwScope.name());
                    return;
                }
                if (result.isSuccess()) {
                    Log.i(TAG, "authorization success");
                    // A success with no account or scope set is reported the same way as a
                    // failure.
                    if (result.getAuthAccount() == null || result.getAuthAccount().getAuthorizedScopes() == null) {
                        callback.invoke("[]", SdkEvent.requestHwScope.name());
                        return;
                    }
                    Set<Scope> authorizedScopes = result.getAuthAccount().getAuthorizedScopes();

                    List<String> scopeList = new ArrayList<>();
                    for (Scope chosenScope : authorizedScopes) {
                        // URIs without a matching Scopes constant add null through getScopeName.
                        scopeList.add(getScopeName(chosenScope.getScopeUri()));
                    }
                    Log.i(TAG, "handlerResult authorizedScopes=" + gson.toJson(scopeList));
                    callback.invoke(gson.toJson(scopeList), SdkEvent.requestHwScope.name());
                } else {
                    Log.w(TAG, "authorization fail, errorCode=" + result.getErrorCode());
                    callback.invoke("[]", SdkEvent.requestHwScope.name());
                }
                return;
            }
            default:
                break;
        }
    }

    /**
     * Reads raw step-delta samples between startTime and endTime (epoch milliseconds) and reports
     * them as hourly totals. Every path, including synchronous and asynchronous failures, still
     * reports a JSON array, so the caller always receives a list.
     */
    public void readStep(Context context, long startTime, long endTime, final String key) {
        try {
            Log.e(TAG, "readStep, startTime:" + startTime + ", endTime:" + endTime);
            ReadOptions readOptions = new ReadOptions.Builder()
                    .setTimeRange(startTime, endTime, TimeUnit.MILLISECONDS)
                    .read(DataType.DT_CONTINUOUS_STEPS_DELTA)
                    .build();
            DataController dataController = HuaweiHiHealth.getDataController(context);
            dataController.read(readOptions)
                    .addOnSuccessListener(readReply -> {
                        // A null reply leaves the list empty, which reports [].
                        List<StepData> stepHourList = new ArrayList<>();
                        if (null != readReply) {
                            stepHourList = mapHourlyStepStatistics(readReply);
                        }
                        Log.i(TAG, "readStep OnSuccess hours=" + stepHourList.size());
                        callback.invoke(gson.toJson(stepHourList), key);
                    })
                    .addOnFailureListener(e -> {
                        Log.e(TAG, "readStep onFailure: " + e.getMessage());
                        callback.invoke(gson.toJson(new ArrayList<>()), key);
                    });
        } catch (Exception e) {
            // Catches errors thrown synchronously while building the options or starting the read.
            Log.e(TAG, "readStep failed: " + e.getMessage(), e);
            callback.invoke(gson.toJson(new ArrayList<>()), key);
        }
    }

    /**
     * 按天逐个调用 readDailySummation，合并每日步数。
     */
    public void readHwDailySummation(Context context, long startTime, long endTime, String key) {
        // Both ends are truncated to local midnight so every calendar day the range touches is
        // included: a range from 23:00 on one day to 01:00 two days later gives three day codes. A
        // start after the end gives none, and [] is reported at once.
        Log.e(TAG, "readDailySummation, startTime=" + startTime + ", endTime=" + endTime);
        SimpleDateFormat dayFormat = new SimpleDateFormat("yyyyMMdd");
        Calendar start = Calendar.getInstance();
        start.setTimeInMillis(startTime);
        resetToStartOfDay(start);

        Calendar end = Calendar.getInstance();
        end.setTimeInMillis(endTime);
        resetToStartOfDay(end);

        List<Integer> dayCodeList = new ArrayList<>();
        while (!start.after(end)) {
            // Day codes are yyyyMMdd integers, the form passed below to readDailySummation as both
            // its start and end day.
            dayCodeList.add(Integer.parseInt(dayFormat.format(start.getTime())));
            start.add(Calendar.DAY_OF_MONTH, 1);
        }

        if (dayCodeList.isEmpty()) {
            callback.invoke(gson.toJson(new ArrayList<>()), key);
            return;
        }

        // Keys are sample start times as strings; they compare as text, which follows time order
        // as long as all timestamps have the same number of digits.
        TreeMap<String, HuaweiUtils.DailySummationData> dayMap = new TreeMap<>();
        // Starts the chain at index 0; the callback fires only after the last day has been
        // handled.
        readHwDailySummationByDays(context, DataType.DT_CONTINUOUS_STEPS_DELTA, dayCodeList, 0, dayMap, key);
    }

    /**
     * Truncates to local midnight in the default time zone.
     */
    private void resetToStartOfDay(Calendar calendar) {
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
    }

    /**
     * Reads one day per call and recurses from the task's listener, so requests run strictly one
     * after another and dayMap is only touched by one step at a time. A failed day is logged and
     * skipped, not retried, and the chain still reaches the end, where the collected days are
     * reported as one sorted JSON array.
     */
    private void readHwDailySummationByDays(
            Context context,
            DataType dataType,
            List<Integer> dayCodeList,
            int index,
            Map<String, HuaweiUtils.DailySummationData> dayMap,
            String key) {
        // End case: reached after the last day's listener, once index has passed every day code.
        if (index >= dayCodeList.size()) {
            List<HuaweiUtils.DailySummationData> result = new ArrayList<>(dayMap.values());
            Log.i(TAG, "readDailySummation done, days=" + result.size());
            callback.invoke(gson.toJson(result), key);
            return;
        }

        int dayCode = dayCodeList.get(index);
        Log.e(TAG, "readDailySummationData: " + dataType + ", day=" + dayCode);
        DataController dataController = HuaweiHiHealth.getDataController(context);

        List<DataType> dataTypeList = new ArrayList<>();
        dataTypeList.add(dataType);

        // Start and end day are equal, so each task covers a single day.
        Task<List<SampleSet>> dailySummationTask = dataController.readDailySummation(dataTypeList, dayCode, dayCode);
        dailySummationTask.addOnSuccessListener(sampleSets -> {
            mergeDailySummationSampleSets(sampleSets, dataType, dayMap);
            readHwDailySummationByDays(context, dataType, dayCodeList, index + 1, dayMap, key);
        });
        dailySummationTask.addOnFailureListener(e -> {
            Log.e(TAG, "readDailySummationData onFailure day=" + dayCode + ": " + e.getMessage());
            readHwDailySummationByDays(context, dataType, dayCodeList, index + 1, dayMap, key);
        });
    }

    /**
     * Folds sample points into dayMap keyed by each point's start time, creating an entry with
     * zero defaults the first time a key appears. The value is assigned, not added, so a later
     * point with the same start time replaces an earlier one; a null list or null set is skipped.
     */
    private void mergeDailySummationSampleSets(
            List<SampleSet> sampleSets,
            DataType dataType,
            Map<String, HuaweiUtils.DailySummationData> dayMap) {
        if (sampleSets == null) {
            return;
        }
        for (SampleSet sampleSet : sampleSets) {
            if (sampleSet == null) {
                continue;
            }
            for (SamplePoint samplePoint : sampleSet.getSamplePoints()) {
                String recordTime = String.valueOf(samplePoint.getStartTime(TimeUnit.MILLISECONDS));
                HuaweiUtils.DailySummationData dayData = dayMap.get(recordTime);
                if (dayData == null) {
                    dayData = new HuaweiUtils.DailySummationData(recordTime);
                    dayMap.put(recordTime, dayData);
                }
                if (dataType.equals(DataType.DT_CONTINUOUS_STEPS_DELTA)) {
                    int steps = samplePoint.getFieldValue(Field.FIELD_STEPS).asIntValue();
                    dayData.step = String.valueOf(steps);
                } else if (dataType.equals(DataType.DT_CONTINUOUS_CALORIES_BURNT)) {
                    float calories = samplePoint.getFieldValue(Field.FIELD_CALORIES_TOTAL).asFloatValue();
                    dayData.calories = String.valueOf(calories);
                }
            }
        }
    }

    /**
     * One day of the daily summary JSON; Gson writes these fields by name, all as strings.
     */
    public class DailySummationData {
        String recordTime;
        String step;
        String calories;

        /**
         * Defaults keep both values present in the JSON when only one data type was read: step "0"
         * and calories "0.0".
         */
        public DailySummationData(String recordTime) {
            this.recordTime = recordTime;
            this.step = "0";
            this.calories = "0.0";
        }


        public DailySummationData(String recordTime, String step, String calories) {
            this.recordTime = recordTime;
            this.step = step;
            this.calories = calories;
        }

        public DailySummationData(String recordTime, String step) {
            this.recordTime = recordTime;
            this.step = step;
            this.calories = "0.0";
        }
    }

    /**
     * One hour of steps: recordTime is the hour start in epoch milliseconds and step the hour's
     * total, both as decimal strings.
     */
    private class StepData {
        String recordTime;
        String step;

        public StepData(String recordTime, String step) {
            this.recordTime = recordTime;
            this.step = step;
        }
    }


    /**
     * One activity record in the JSON reply: start and end in epoch milliseconds, a sport type
     * code (-1 when unmapped) and total calories, all as strings.
     */
    private class SportRecord {
        String startTime;
        String endTime;
        String calories;
        String type;

        /**
         * The argument order puts type before calories, unlike the field order.
         */
        public SportRecord(String startTime, String endTime, String type, String calories) {
            this.startTime = startTime;
            this.endTime = endTime;
            this.type = type;
            this.calories = calories;
        }
    }

    /**
     * Reads activity records from all apps within the millisecond range and reports them as a JSON
     * array of SportRecord objects; a failed read reports [].
     */
    public void readSportRecord(Context context, long startTime, long endTime, final String key) {
        ActivityRecordReadOptions request = new ActivityRecordReadOptions.Builder()
                .setTimeInterval(startTime, endTime, TimeUnit.MILLISECONDS)
                .readActivityRecordsFromAllApps().build();
        HuaweiHiHealth.getActivityRecordsController(context).getActivityRecord(request).
                addOnSuccessListener(new OnSuccessListener<ActivityRecordReply>() {
                    @Override
                    public void onSuccess(ActivityRecordReply activityRecordReply) {
                        Log.i("ActivityRecords", "Get ActivityRecord was successful!");
                        List<ActivityRecord> activityRecordList = activityRecordReply.getActivityRecords();
                        Log.i("ActivityRecords", "activityRecordList:" + activityRecordList);

                        List<HuaweiUtils.SportRecord> sportRecordList = convertActivityRecordsToSportRecords(activityRecordList);

                        Gson gson = new Gson();
                        callback.invoke(gson.toJson(sportRecordList), key);
                    }
                }).addOnFailureListener((new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        Log.i("ActivityRecords", "Failed to read ActivityRecord" + e.getMessage());
                        callback.invoke(gson.toJson(new ArrayList<>()), key);
                    }
                }));
    }

    /**
     * Writes one body-composition sample at timestamp, setting only those fields whose values pass
     * a threshold, so fields that fail it are left out of the sample. The insert result is only
     * logged, never reported through a callback.
     */
    public void insert(Context context, HealthData healthData, long timestamp) {
        // 构造实时写入DataController
        DataController dataController = HuaweiHiHealth.getDataController(context);

        //构造dataCollector，实时数据，generate_type=0
        final DataCollector bodyDataCollector = new DataCollector.Builder()
                .setPackageName(context.getApplicationContext())
                .setDataType(DataType.DT_INSTANTANEOUS_BODY_WEIGHT)
                .setDataGenerateType(0)
                .build();

        //构造sampleSet，用来写入同一时间点的多个体重相关字段
        final SampleSet bodySampleSet = SampleSet.create(bodyDataCollector);

        //构造samplePoint(体重单点)，startTime、endTime为本次数据录入的时间
        SamplePoint samplePoint = bodySampleSet.createSamplePoint().setTimeInterval(timestamp, timestamp, TimeUnit.MILLISECONDS);

        // For most fields zero means not measured; several fields below use a higher minimum
        // instead.
        if (healthData.bodyWeight != 0) {
            samplePoint.getFieldValue(Field.FIELD_BODY_WEIGHT).setDoubleValue(healthData.bodyWeight);
        }

        // Thresholds differ by field: a bodyFat of 8.0 is below 10 and is not written, while a
        // boneSalt of exactly 0.5 is.
        if (healthData.bmi >= 1) {
            samplePoint.getFieldValue(Field.FIELD_BMI).setDoubleValue(healthData.bmi);
        }

        if (healthData.bodyFat >= 10) {
            samplePoint.getFieldValue(Field.FIELD_BODY_FAT).setDoubleValue(healthData.bodyFat);
        }

        if (healthData.bodyFatRate >= 1) {
            samplePoint.getFieldValue(Field.FIELD_BODY_FAT_RATE).setDoubleValue(healthData.bodyFatRate);
        }

        if (healthData.muscleMass >= 1) {
            samplePoint.getFieldValue(Field.FIELD_MUSCLE_MASS).setDoubleValue(healthData.muscleMass);
        }

        if (healthData.basalMetabolism != 0) {
            samplePoint.getFieldValue(Field.FIELD_BASAL_METABOLISM).setDoubleValue(healthData.basalMetabolism);
        }

        if (healthData.moisture != 0) {
            samplePoint.getFieldValue(Field.FIELD_MOISTURE).setDoubleValue(healthData.moisture);
        }

        if (healthData.moistureRate != 0) {
            samplePoint.getFieldValue(Field.FIELD_MOISTURE_RATE).setDoubleValue(healthData.moistureRate);
        }

        if (healthData.visceralFatLevel >= 1) {
            samplePoint.getFieldValue(Field.FIELD_VISCERAL_FAT_LEVEL).setDoubleValue(healthData.visceralFatLevel);
        }

        if (healthData.boneSalt >= 0.5) {
            samplePoint.getFieldValue(Field.FIELD_BONE_SALT).setDoubleValue(healthData.boneSalt);
        }

        if (healthData.proteinRate != 0) {
            samplePoint.getFieldValue(Field.FIELD_PROTEIN_RATE).setDoubleValue(healthData.proteinRate);
        }

        if (healthData.bodyAge != 0) {
            // Body age is the one integer field, so it uses setIntValue.
            samplePoint.getFieldValue(Field.FIELD_BODY_AGE).setIntValue(healthData.bodyAge);
        }

        if (healthData.bodyScore != 0) {
            samplePoint.getFieldValue(Field.FIELD_BODY_SCORE).setDoubleValue(healthData.bodyScore);
        }

        if (healthData.skeletalMuscleMass != 0) {
            samplePoint.getFieldValue(Field.FIELD_SKELETAL_MUSCLEL_MASS).setDoubleValue(healthData.skeletalMuscleMass);
        }

        if (healthData.impedance != 0) {
            samplePoint.getFieldValue(Field.FIELD_IMPEDANCE).setDoubleValue(healthData.impedance);
        }

        //添加元数据到samplePoint
        samplePoint.addMetadata("body_weight", "SCALE");
        //向sampleSet中添加samplePoint
        bodySampleSet.addSample(samplePoint);
        //向DataController中插入sampleSet

        dataController.insert(bodySampleSet)
                // 打印数据成功或失败结果
                .addOnSuccessListener(aVoid -> Log.i(TAG, "onSuccess: " + bodySampleSet.toString()))
                .addOnFailureListener(e -> {
                    e.printStackTrace();
                    Log.e(TAG, "onFailure: " + e.getMessage());
                });
    }

    /**
     * Sums positive step deltas per local hour and returns them in ascending hour order. Example:
     * points starting at 10:05 with 30 steps and at 10:40 with 20 steps, plus one with 0, give a
     * single 10:00 entry of 50. Zero and negative deltas are skipped, so an hour with no positive
     * points has no entry at all.
     */
    private List<HuaweiUtils.StepData> mapHourlyStepStatistics(ReadReply readReply) {
        Map<Long, Integer> stepCountMap = new HashMap<>();
        List<SampleSet> sampleSets = readReply.getSampleSets();

        for (SampleSet sampleSet : sampleSets) {
            List<SamplePoint> samplePoints = sampleSet.getSamplePoints();
            for (SamplePoint samplePoint : samplePoints) {
                long sampleStartTime = samplePoint.getStartTime(TimeUnit.MILLISECONDS);
                int sampleStepCount = samplePoint.getFieldValue(Field.FIELD_STEPS_DELTA).asIntValue();
                if (sampleStepCount <= 0) {
                    continue;
                }
                long hourStartMs = alignToHourStartMs(sampleStartTime);
                stepCountMap.put(hourStartMs, stepCountMap.getOrDefault(hourStartMs, 0) + sampleStepCount);
            }
        }

        // The HashMap has no order, so the TreeMap sorts hours ascending before the list is built.
        TreeMap<Long, Integer> sortedHourSteps = new TreeMap<>(stepCountMap);
        List<StepData> hourStepList = new ArrayList<>();
        for (Map.Entry<Long, Integer> entry : sortedHourSteps.entrySet()) {
            hourStepList.add(new StepData(entry.getKey().toString(), entry.getValue().toString()));
        }
        return hourStepList;
    }

    /** Align timestamp to the start of its hour (local time), e.g. 10:08 -> 10:00. */
    private long alignToHourStartMs(long timestampMs) {
        // Keeps the date and hour and clears the smaller units in the default time zone, so
        // boundaries are local hours.
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(timestampMs);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTimeInMillis();
    }


    /**
     * Turns each non-null activity record into a SportRecord, keeping the input order; null
     * entries are skipped.
     */
    private List<HuaweiUtils.SportRecord> convertActivityRecordsToSportRecords(List<ActivityRecord> activityRecords) {
        List<HuaweiUtils.SportRecord> sportRecordList = new ArrayList<>();

        for (ActivityRecord activityRecord : activityRecords) {
            if (activityRecord == null) {
                continue;
            }

            long sportStartTime = activityRecord.getStartTime(TimeUnit.MILLISECONDS);
            long sportEndTime = activityRecord.getEndTime(TimeUnit.MILLISECONDS);
            // Activity types missing from HuaweiSport.sportMap give null here, which later becomes
            // type code -1.
            HuaweiSport.SportType sportType = HuaweiSport.sportMap.get(activityRecord.getActivityType());

            Log.e(TAG, "sportStartTime:" + sportStartTime + ", sportEndTime:" + sportEndTime + ", sportType:" + sportType + "," + HuaweiSport.SportType.AEROBICS.getCode());

            ActivitySummary activitySummary = activityRecord.getActivitySummary();
            // Stays 0 when there is no summary or no total-calories point; if several such points
            // exist, the last one wins.
            double calories = 0;
            if (activitySummary != null) {
                List<SamplePoint> activityPoints = activitySummary.getDataSummary();
                for (SamplePoint activityPoint : activityPoints) {
                    if (DataType.DT_CONTINUOUS_CALORIES_BURNT_TOTAL.equals(activityPoint.getDataType())) {
                        calories = activityPoint.getFieldValue(Field.FIELD_CALORIES_TOTAL).asDoubleValue();
                        Log.e(TAG, "calories: " + calories);
                    }
                }
            }

            SportRecord sportRecord = new SportRecord(
                    String.valueOf(sportStartTime),
                    String.valueOf(sportEndTime),
                    "" + (sportType != null ? sportType.getCode() : -1),
                    String.valueOf(calories)
            );
            sportRecordList.add(sportRecord);
        }

        return sportRecordList;
    }
}
