// Stand-in for Health Kit's ActivitySummary (com.huawei.hms:health, not served here): the totals
// of a workout as sample points.
package com.huawei.hms.hihealth.data;

import java.util.List;

public final class ActivitySummary {
    private final List<SamplePoint> dataSummary;

    public ActivitySummary(List<SamplePoint> dataSummary) {
        this.dataSummary = dataSummary;
    }

    public List<SamplePoint> getDataSummary() {
        return dataSummary;
    }
}
