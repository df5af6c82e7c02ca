// Stand-in for Health Kit's ReadOptions (com.huawei.hms:health, not served here): which kinds of
// data to read over which time range.
package com.huawei.hms.hihealth.options;

import com.huawei.hms.hihealth.data.DataType;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public final class ReadOptions {
    public final long startMs, endMs;
    public final List<DataType> dataTypes;

    private ReadOptions(Builder b) {
        startMs = b.startMs;
        endMs = b.endMs;
        dataTypes = b.dataTypes;
    }

    public static final class Builder {
        private long startMs, endMs;
        private final List<DataType> dataTypes = new ArrayList<>();

        public Builder setTimeRange(long start, long end, TimeUnit unit) {
            startMs = unit.toMillis(start);
            endMs = unit.toMillis(end);
            return this;
        }

        public Builder read(DataType dataType) {
            dataTypes.add(dataType);
            return this;
        }

        public ReadOptions build() {
            if (dataTypes.isEmpty() || startMs > endMs) throw new IllegalStateException("no data type or bad time range");
            return new ReadOptions(this);
        }
    }
}
