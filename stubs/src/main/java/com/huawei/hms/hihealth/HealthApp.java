// Stand-in for Huawei's Health app on the phone, which holds the data behind Health Kit (not
// served here). It keeps, in memory, the samples and workouts and the scopes granted to this app.
// Its screen, started through SettingController.requestAuthorizationIntent, grants the scopes
// asked for as a user tapping "allow" would and answers through the activity result. record(...)
// puts in what the Health app records by itself (steps, workouts): the start and tests use it.
package com.huawei.hms.hihealth;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.huawei.hms.hihealth.data.ActivityRecord;
import com.huawei.hms.hihealth.data.ActivitySummary;
import com.huawei.hms.hihealth.data.DataCollector;
import com.huawei.hms.hihealth.data.DataType;
import com.huawei.hms.hihealth.data.Field;
import com.huawei.hms.hihealth.data.SamplePoint;
import com.huawei.hms.hihealth.data.SampleSet;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;

public class HealthApp extends Activity {
    static final String EXTRA_SCOPES = "scopes", EXTRA_HEALTH_AUTH = "healthAuth", EXTRA_ERROR = "error";
    static final String SCOPE_PREFIX = "https://www.huawei.com/healthkit/";
    static final Set<String> granted = new LinkedHashSet<>();
    static boolean healthAppAuthorized;
    static final List<SamplePoint> samples = new ArrayList<>();
    static final List<ActivityRecord> records = new ArrayList<>();

    public static void record(SampleSet set) {
        samples.addAll(set.getSamplePoints());
    }

    public static void record(ActivityRecord record) {
        records.add(record);
    }

    /** The start's script: {"steps":n,"at":ms} (a minute of walking) or {"workout":type,"from":ms,"to":ms,"calories":c}. */
    public static String script(JSONObject o) throws JSONException {
        if (o.has("steps")) {
            SampleSet set = SampleSet.create(new DataCollector.Builder().setDataType(DataType.DT_CONTINUOUS_STEPS_DELTA).build());
            SamplePoint p = set.createSamplePoint().setTimeInterval(o.getLong("at"), o.getLong("at") + 60_000, TimeUnit.MILLISECONDS);
            p.getFieldValue(Field.FIELD_STEPS_DELTA).setIntValue(o.getInt("steps"));
            set.addSample(p);
            record(set);
            return "Health app recorded " + set;
        }
        SampleSet calories = SampleSet.create(new DataCollector.Builder().setDataType(DataType.DT_CONTINUOUS_CALORIES_BURNT_TOTAL).build());
        SamplePoint p = calories.createSamplePoint().setTimeInterval(o.getLong("from"), o.getLong("to"), TimeUnit.MILLISECONDS);
        p.getFieldValue(Field.FIELD_CALORIES_TOTAL).setDoubleValue(o.getDouble("calories"));
        ActivityRecord r = new ActivityRecord(o.getLong("from"), o.getLong("to"), o.getString("workout"),
                new ActivitySummary(Collections.singletonList(p)), "com.huawei.health");
        record(r);
        return "Health app recorded " + r;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String[] scopes = getIntent().getStringArrayExtra(EXTRA_SCOPES);
        Intent answer = new Intent();
        if (scopes == null || scopes.length == 0) {
            answer.putExtra(EXTRA_ERROR, 1); // nothing to grant
        } else {
            granted.addAll(Arrays.asList(scopes));
            if (getIntent().getBooleanExtra(EXTRA_HEALTH_AUTH, false)) healthAppAuthorized = true;
            answer.putExtra(EXTRA_SCOPES, granted.toArray(new String[0]));
        }
        setResult(RESULT_OK, answer);
        finish();
    }

    /** Throws unless the scope for reading or writing this kind of data was granted. */
    static void check(DataType type, boolean write) {
        String group = type == DataType.DT_INSTANTANEOUS_BODY_WEIGHT ? "heightweight"
                : type == DataType.DT_CONTINUOUS_STEPS_DELTA || type == DataType.DT_CONTINUOUS_STEPS_TOTAL ? "step"
                : "calories";
        check(SCOPE_PREFIX + group + (write ? ".write" : ".read"));
    }

    static void check(String scope) {
        if (!granted.contains(scope)) throw new SecurityException("scope not granted: " + scope);
    }
}
