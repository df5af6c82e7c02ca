// Stand-in for Health Kit's ActivityRecord (com.huawei.hms:health, not served here): one workout
// kept by the Health app.
package com.huawei.hms.hihealth.data;

import java.util.concurrent.TimeUnit;

public final class ActivityRecord {
    private final long startMs, endMs;
    private final String activityType;
    private final ActivitySummary summary;
    /** Package of the app that recorded the workout. */
    public final String packageName;

    public ActivityRecord(long startMs, long endMs, String activityType, ActivitySummary summary, String packageName) {
        this.startMs = startMs;
        this.endMs = endMs;
        this.activityType = activityType;
        this.summary = summary;
        this.packageName = packageName;
    }

    public long getStartTime(TimeUnit unit) {
        return unit.convert(startMs, TimeUnit.MILLISECONDS);
    }

    public long getEndTime(TimeUnit unit) {
        return unit.convert(endMs, TimeUnit.MILLISECONDS);
    }

    public String getActivityType() {
        return activityType;
    }

    public ActivitySummary getActivitySummary() {
        return summary;
    }

    @Override
    public String toString() {
        return "ActivityRecord{" + activityType + " " + startMs + ".." + endMs + "}";
    }
}
