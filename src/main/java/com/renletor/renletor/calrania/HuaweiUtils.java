/*
 * Wraps Health Kit calls for callers that register MyUniJSCallback handlers. One enum instance
 * holds the settings controller, a Gson encoder and an HwCallback registry. The authorization,
 * consent and scope operations, and the failure path of readStep, report JSON strings to a
 * callback looked up by id or event name. Authorization takes two steps: requestAuth launches the
 * consent intent and handlerResult parses it, both through mSettingController, so requestAuth or
 * initService must run before handlerResult. Scope URLs are turned into Scopes constant names by
 * reflection, body data is written by insert, and daily step totals are read by readStep.
 */
package com.renletor.renletor.calrania;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import hybrid.calrania.HealthFailureListener;
import hybrid.calrania.HealthSampleSuccessListener;
import hybrid.calrania.StepReadSuccessListener;

import com.google.gson.Gson;
import com.huawei.hmf.tasks.OnFailureListener;
import com.huawei.hmf.tasks.OnSuccessListener;
import com.huawei.hmf.tasks.Task;
import com.huawei.hms.hihealth.DataController;
import com.huawei.hms.hihealth.HuaweiHiHealth;
import com.huawei.hms.hihealth.SettingController;
import com.huawei.hms.hihealth.data.DataCollector;
import com.huawei.hms.hihealth.data.DataType;
import com.huawei.hms.hihealth.data.SamplePoint;
import com.huawei.hms.hihealth.data.SampleSet;
import com.huawei.hms.hihealth.data.ScopeLangItem;
import com.huawei.hms.hihealth.data.Scopes;
import com.huawei.hms.hihealth.result.HealthKitAuthResult;
import com.huawei.hms.support.api.entity.auth.Scope;
import com.renletor.renletor.SdkEvent;
import com.renletor.renletor.unimodule.MyUniJSCallback;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

/**
 * A single-constant enum, so HuaweiUtils.instance is the one shared object whose controller and
 * callback map every caller sees.
 */
public enum HuaweiUtils {
    instance;

    /**
     * Set by initService, requestAuth and getHealthAppAuthorization. handlerResult reads it
     * without setting it, so it is null there unless one of those ran first.
     */
    private SettingController mSettingController;

    /**
     * Request code passed to startActivityForResult. handlerResult compares against this same
     * value and ignores any other code.
     */
    private int REQUEST_AUTH = 1002;

    /**
     * Shared map from callback names to JS callbacks; setCallback fills it and every dispatch
     * reads from it.
     */
    public HwCallback callback = new HwCallback();
    public Gson gson = new Gson();

    /**
     * Caches the settings controller so handlerResult has one even if requestAuth has not run. The
     * return value is always true.
     */
    public boolean initService(Context context) {
        mSettingController = HuaweiHiHealth.getSettingController(context);
        return true;
    }

    public void requestAuth(Activity activity) {
        mSettingController = HuaweiHiHealth.getSettingController(activity);
        // Requests write access for height and weight and read access for steps, which match the
        // data types used by insert and readStep.
        String[] scopes = {
                 "https://www.huawei.com/healthkit/heightweight.write",
                 "https://www.huawei.com/healthkit/step.read"
        };
        Intent intent = mSettingController.requestAuthorizationIntent(scopes, true);

        Log.i("HuaweiUtils", "start authorization activity");
        // The result comes back through HuaweiActivity.onActivityResult, which passes the same
        // request code to handlerResult.
        activity.startActivityForResult(intent, REQUEST_AUTH);
    }


    /**
     * Answers the callback registered under SdkEvent.requestHwScope. On success it sends a JSON
     * array of granted Scopes constant names. It sends "[]" when the account or its scopes are
     * missing or authorization failed. A null parse result returns without invoking any callback.
     */
    public void handlerResult(int requestCode, Intent intent) {
        if (requestCode != REQUEST_AUTH) {
            return;
        }
        HealthKitAuthResult result = mSettingController.parseHealthKitAuthResultFromIntent(intent);
        if (result == null) {
            Log.w("HuaweiUtils", "authorization fail");
            return;
        }
        if (result.isSuccess()) {
            Log.i("HuaweiUtils", "authorization success");
            // A missing account and a missing scope set are both treated as an empty grant.
            if (result.getAuthAccount() == null || result.getAuthAccount().getAuthorizedScopes() == null)
                callback.callbacks.get(SdkEvent.requestHwScope.name()).invoke("[]");
            else {
                Set<Scope> scopes = result.getAuthAccount().getAuthorizedScopes();
                List<String> scopeNames = new ArrayList<>();
                for (Scope scope : scopes) {
                    // Each granted URI is mapped to its constant name; a URI that matches no
                    // constant adds null to the list.
                    scopeNames.add(getScopeFieldName(scope.getScopeUri()));
                }

                Log.i("HuaweiUtils", "handlerResult: " + gson.toJson(scopeNames));

                // Uses dispatch with the event name as the id, which is the same key the other
                // branches look up directly.
                callback.dispatch(gson.toJson(scopeNames), SdkEvent.requestHwScope.name());
            }
        } else {
            Log.w("HuaweiUtils", "authorization fail, errorCode:" + result.getErrorCode());
            callback.callbacks.get(SdkEvent.requestHwScope.name()).invoke("[]");
        }
    }


    /** Finds the name of the Scopes constant whose value equals the given scope URL. */
    public final String getScopeFieldName(String scopeUrl) {
        // Scans only the fields declared on Scopes itself and reads each String field statically.
        // It returns the name of the first field whose value equals scopeUrl: if constant X holds
        // the URL, "X" is returned, otherwise null.
        Class<Scopes> scopesClass = Scopes.class;
        Field[] fields = scopesClass.getDeclaredFields();
        for (Field field : fields) {
            Class fieldType = field.getType();
            if (fieldType == String.class) {
                try {
                    String value = (String) field.get(null);
                    // Calling equals on scopeUrl means a constant whose value is null simply does
                    // not match.
                    if (scopeUrl.equals(value)) {
                        return field.getName();
                    }

                } catch (IllegalAccessException e) {
                    // An inaccessible field is logged and skipped, so the scan goes on to the
                    // remaining fields.
                    e.printStackTrace();
                }

            }
        }
        return null;
    }

    /**
     * Asks whether the Health app authorization is granted and dispatches JSON true or false to
     * callbackId. A failed task also reports false.
     */
    public void getHealthAppAuthorization(final Context context, final String callbackId) {
        mSettingController = HuaweiHiHealth.getSettingController(context);
        Task<Boolean> task = mSettingController.getHealthAppAuthorization();
        task.addOnFailureListener(
                new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        e.printStackTrace();
                        Log.i("TAG", "getHealthAppAuthorization failed");

                        callback.dispatch(gson.toJson(false), callbackId);
                    }
                })
                .addOnSuccessListener(
                        new OnSuccessListener<Boolean>() {
                            @Override
                            public void onSuccess(Boolean aBoolean) {
                                // result only labels the log line; the callback receives the raw
                                // Boolean as JSON.
                                String result = aBoolean ? "success" : "failed";
                                // This local Gson shadows the shared field; both are default
                                // instances, so the JSON output is the same.
                                com.google.gson.Gson gson = new com.google.gson.Gson();
                                callback.dispatch(gson.toJson(aBoolean), callbackId);
                                Log.i("TAG", "getHealthAppAuthorization is " + result);
                            }
                        });
    }

    /**
     * Cancels the app's Health Kit authorization, passing false to cancelAuthorization. It
     * dispatches JSON true to callbackId on success or false on failure.
     */
    public void cancelAuthorization(Context context, final String callbackId) {
        Task<Void> task = HuaweiHiHealth.getConsentsController(context).cancelAuthorization(false);

        task.addOnFailureListener(
                new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        Log.e("HuaweiUtils", "cancelAuthorization exception");
                        callback.dispatch(gson.toJson(false), callbackId);
                    }
                });

        task.addOnSuccessListener(
                new OnSuccessListener<Void>() {
                    @Override
                    public void onSuccess(Void unused) {
                        callback.dispatch(gson.toJson(true), callbackId);
                    }
                });
    }

    /**
     * Fetches the app's granted scope descriptions for zh-cn and dispatches a JSON array of their
     * Scopes constant names. On failure or an empty answer it invokes the callback with "[]"
     * directly.
     */
    public void getScopes(Context context, final String callbackId) {

        Task<ScopeLangItem> task = HuaweiHiHealth.getConsentsController(context).get("zh-cn", "YOUR_APP_ID");

        task.addOnFailureListener(
                new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        callback.callbacks.get(callbackId).invoke("[]");

                        Log.e("HuaweiUtils", "getAppScopes exception");
                    }
                });

        task.addOnSuccessListener(
                new OnSuccessListener<ScopeLangItem>() {
                    @Override
                    public void onSuccess(ScopeLangItem scopeLangItem) {
                        Log.i("HuaweiUtils", "getAppScopes success:" + scopeLangItem);

                        // A null item or a null URL-to-description map is treated as no scopes.
                        if (scopeLangItem == null || scopeLangItem.getUrl2Desc() == null)
                            callback.callbacks.get(callbackId).invoke("[]");
                        else {
                            // Only the map's keys, which are scope URLs, are used; the
                            // descriptions are ignored.
                            Iterator<String> keys = scopeLangItem.getUrl2Desc().keySet().iterator();

                            List<String> scopes = new ArrayList<>();
                            while (keys.hasNext()) {
                                String key = keys.next();
                                // Null keys are skipped, but a non-null key that matches no
                                // constant still adds null.
                                if (key != null) {
                                    scopes.add(getScopeFieldName(key));
                                    Log.i("HuaweiUtils", "getAppScopes " + key + " name:" + getScopeFieldName(key));
                                }

                            }

                            Log.i("HuaweiUtils", " callback:" + gson.toJson(scopes));
                            callback.dispatch(gson.toJson(scopes), callbackId);
                        }

                    }
                });
    }

    /**
     * Registers or replaces the callback for a name. Any id later passed to dispatch, including
     * SdkEvent.requestHwScope's name, must be registered here before that operation completes.
     */
    public void setCallback(MyUniJSCallback jsCallback, String name) {
        callback.callbacks.put(name, jsCallback);
    }


    /**
     * Writes one body-weight sample at the instant time in milliseconds, used as both start and
     * end. The sample holds only the HealthData fields that pass their checks. The outcome goes to
     * HealthSampleSuccessListener or HealthFailureListener, not to HwCallback.
     */
    public void insert(final Context context, HealthData data, long time) {
        DataController dataController = HuaweiHiHealth.getDataController(context);
        // The collector ties the sample set to this app's package and the instantaneous
        // body-weight data type, with generate type 0.
        SampleSet sampleSet = SampleSet.create(new DataCollector.Builder()
                .setPackageName(context.getApplicationContext())
                .setDataType(DataType.DT_INSTANTANEOUS_BODY_WEIGHT)
                .setDataGenerateType(0)
                .build()
        );

        SamplePoint samplePoint = sampleSet
                .createSamplePoint()
                .setTimeInterval(time, time, TimeUnit.MILLISECONDS);

        // The checks differ by field. bmi, bodyFatRate, muscleMass and visceralFatLevel must be at
        // least 1, bodyFat at least 10 and boneSalt at least 0.5; the rest must only be nonzero.
        // For example, bodyFat 8.5 stays unset while bmi 22.4 is written, and a negative weight
        // still passes the nonzero check.
        if (data.bmi >=1)
            samplePoint.getFieldValue(com.huawei.hms.hihealth.data.Field.FIELD_BMI).setDoubleValue(data.bmi);
        if (data.bodyFat >=10)
            samplePoint.getFieldValue(com.huawei.hms.hihealth.data.Field.FIELD_BODY_FAT).setDoubleValue(data.bodyFat);
        if (data.bodyFatRate >=1)
            samplePoint.getFieldValue(com.huawei.hms.hihealth.data.Field.FIELD_BODY_FAT_RATE).setDoubleValue(data.bodyFatRate);
        if (data.muscleMass >=1)
            samplePoint.getFieldValue(com.huawei.hms.hihealth.data.Field.FIELD_MUSCLE_MASS).setDoubleValue(data.muscleMass);
        if (data.bodyWeight!=0)
        samplePoint.getFieldValue(com.huawei.hms.hihealth.data.Field.FIELD_BODY_WEIGHT).setDoubleValue(data.bodyWeight);
        if (data.basalMetabolism!=0)
        samplePoint.getFieldValue(com.huawei.hms.hihealth.data.Field.FIELD_BASAL_METABOLISM).setDoubleValue(data.basalMetabolism);
        if (data.moisture !=0)
        samplePoint.getFieldValue(com.huawei.hms.hihealth.data.Field.FIELD_MOISTURE).setDoubleValue(data.moisture);
        if (data.moistureRate!=0)
        samplePoint.getFieldValue(com.huawei.hms.hihealth.data.Field.FIELD_MOISTURE_RATE).setDoubleValue(data.moistureRate);
        if (data.visceralFatLevel>=1)
            samplePoint.getFieldValue(com.huawei.hms.hihealth.data.Field.FIELD_VISCERAL_FAT_LEVEL).setDoubleValue(data.visceralFatLevel);
        if (data.boneSalt>=0.5)
            samplePoint.getFieldValue(com.huawei.hms.hihealth.data.Field.FIELD_BONE_SALT).setDoubleValue(data.boneSalt);
        if (data.proteinRate!=0)
            samplePoint.getFieldValue(com.huawei.hms.hihealth.data.Field.FIELD_PROTEIN_RATE).setDoubleValue(data.proteinRate);
        if (data.bodyAge!=0)
            samplePoint.getFieldValue(com.huawei.hms.hihealth.data.Field.FIELD_BODY_AGE).setIntValue(data.bodyAge);
        if (data.bodyScore!=0)
            samplePoint.getFieldValue(com.huawei.hms.hihealth.data.Field.FIELD_BODY_SCORE).setDoubleValue(data.bodyScore);
        if (data.skeletalMuscleMass!=0)
            samplePoint.getFieldValue(com.huawei.hms.hihealth.data.Field.FIELD_SKELETAL_MUSCLEL_MASS).setDoubleValue(data.skeletalMuscleMass);
        if (data.impedance!=0) samplePoint.getFieldValue(com.huawei.hms.hihealth.data.Field.FIELD_IMPEDANCE).setDoubleValue(data.impedance);

        samplePoint.addMetadata("body_weight", "SCALE");
        sampleSet.addSample(samplePoint);

        // The sample set is sent only after the point, with its fields and metadata, has been
        // added to it.
        Task<Void> task = dataController.insert(sampleSet);
        task
                .addOnSuccessListener(new HealthSampleSuccessListener(sampleSet))
                .addOnFailureListener(HealthFailureListener.INSTANCE);
    }

    /**
     * Reads daily step totals from startTime to endTime, both passed as int to readDailySummation.
     * Success goes to StepReadSuccessListener with this instance and callbackId.
     */
    public void readStep(Context context, int startTime, int endTime, String callbackId) {
        Log.e("HuaweiUtils", "readStep");
        DataController dataController = HuaweiHiHealth.getDataController(context);
        Task<SampleSet> response =
                dataController.readDailySummation(
                        DataType.DT_CONTINUOUS_STEPS_DELTA,
                        startTime,
                        endTime);
        response
                .addOnSuccessListener(new StepReadSuccessListener(HuaweiUtils.this, callbackId))
                .addOnFailureListener(
                        new OnFailureListener() {
                            @Override
                            public void onFailure(Exception e) {
                                Log.e("HuaweiUtils", "readStep onFailure");
                                e.printStackTrace();

                                // On failure the callback receives an empty JSON object, {},
                                // rather than an array or false.
                                callback.dispatch(gson.toJson(new HashMap<String, Integer>()), callbackId);
                            }
                        });

    }


}
