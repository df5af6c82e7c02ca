// Stand-in for Health Kit's ActivityRecordReadOptions (com.huawei.hms:health, not served here):
// which workouts to read.
package com.huawei.hms.hihealth.options;

import java.util.concurrent.TimeUnit;

public final class ActivityRecordReadOptions {
    public final long startMs, endMs;
    public final boolean fromAllApps;

    private ActivityRecordReadOptions(Builder b) {
        startMs = b.startMs;
        endMs = b.endMs;
        fromAllApps = b.fromAllApps;
    }

    public static final class Builder {
        private long startMs, endMs;
        private boolean fromAllApps;

        public Builder setTimeInterval(long start, long end, TimeUnit unit) {
            startMs = unit.toMillis(start);
            endMs = unit.toMillis(end);
            return this;
        }

        public Builder readActivityRecordsFromAllApps() {
            fromAllApps = true;
            return this;
        }

        public ActivityRecordReadOptions build() {
            return new ActivityRecordReadOptions(this);
        }
    }
}
