// Stand-in for Health Kit's HuaweiHiHealth (com.huawei.hms:health, not served here): hands out the
// controllers, which all work on the Health app's store (HealthApp).
package com.huawei.hms.hihealth;

import android.content.Context;

import com.huawei.hmf.tasks.Task;
import com.huawei.hms.hihealth.data.ActivityRecord;
import com.huawei.hms.hihealth.data.Scopes;
import com.huawei.hms.hihealth.data.ScopeLangItem;
import com.huawei.hms.hihealth.options.ActivityRecordReadOptions;
import com.huawei.hms.hihealth.result.ActivityRecordReply;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public final class HuaweiHiHealth {
    private HuaweiHiHealth() {
    }

    public static SettingController getSettingController(Context context) {
        return new SettingController(context);
    }

    public static DataController getDataController(Context context) {
        return new DataController();
    }

    public static ConsentsController getConsentsController(Context context) {
        return new ConsentsController(context.getPackageName());
    }

    public static ActivityRecordsController getActivityRecordsController(Context context) {
        return new ActivityRecordsController(context.getPackageName());
    }

    public static final class ConsentsController {
        private final String packageName;

        ConsentsController(String packageName) {
            this.packageName = packageName;
        }

        /** The granted scopes, each described by its last path part (e.g. "step.read"). */
        public Task<ScopeLangItem> get(String lang, String appId) {
            // lang and appId are ignored in this stub, and each description is cut from the scope
            // URI, whereas Health Kit returns scope descriptions in the requested language.
            return Task.call(() -> {
                Map<String, String> url2Desc = new LinkedHashMap<>();
                for (String uri : HealthApp.granted) url2Desc.put(uri, uri.substring(uri.lastIndexOf('/') + 1));
                return new ScopeLangItem(url2Desc);
            });
        }

        /** Takes back every grant; with deleteData also this app's samples. */
        public Task<Void> cancelAuthorization(boolean deleteData) {
            return Task.call(() -> {
                HealthApp.granted.clear();
                HealthApp.healthAppAuthorized = false;
                if (deleteData) HealthApp.samples.removeIf(p -> packageName.equals(p.packageName));
                return null;
            });
        }
    }

    public static final class ActivityRecordsController {
        private final String packageName;

        ActivityRecordsController(String packageName) {
            this.packageName = packageName;
        }

        public Task<ActivityRecordReply> getActivityRecord(ActivityRecordReadOptions options) {
            return Task.call(() -> {
                HealthApp.check(Scopes.HEALTHKIT_ACTIVITY_RECORD_READ);
                List<ActivityRecord> found = new ArrayList<>();
                for (ActivityRecord r : HealthApp.records) {
                    long start = r.getStartTime(TimeUnit.MILLISECONDS);
                    if (start >= options.startMs && start <= options.endMs
                            && (options.fromAllApps || packageName.equals(r.packageName))) found.add(r);
                }
                return new ActivityRecordReply(found);
            });
        }
    }
}
