// Stand-in for Health Kit's ActivityRecordReply (com.huawei.hms:health, not served here).
package com.huawei.hms.hihealth.result;

import com.huawei.hms.hihealth.data.ActivityRecord;

import java.util.List;

public final class ActivityRecordReply {
    private final List<ActivityRecord> records;

    public ActivityRecordReply(List<ActivityRecord> records) {
        this.records = records;
    }

    public List<ActivityRecord> getActivityRecords() {
        return records;
    }
}
