// Stand-in for Health Kit's SamplePoint (com.huawei.hms:health, not served here): field values of
// one kind of data over a time interval.
package com.huawei.hms.hihealth.data;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public final class SamplePoint {
    private final DataType dataType;
    /** Package of the app that wrote the point. */
    public final String packageName;
    private long startMs, endMs;
    private final Map<Field, Value> values = new LinkedHashMap<>();
    private final Map<String, String> metadata = new HashMap<>();

    SamplePoint(DataType dataType, String packageName) {
        this.dataType = dataType;
        this.packageName = packageName;
    }

    public SamplePoint setTimeInterval(long start, long end, TimeUnit unit) {
        if (start > end) throw new IllegalArgumentException("start after end");
        startMs = unit.toMillis(start);
        endMs = unit.toMillis(end);
        return this;
    }

    public long getStartTime(TimeUnit unit) {
        return unit.convert(startMs, TimeUnit.MILLISECONDS);
    }

    public long getEndTime(TimeUnit unit) {
        return unit.convert(endMs, TimeUnit.MILLISECONDS);
    }

    public DataType getDataType() {
        return dataType;
    }

    public Value getFieldValue(Field field) {
        if (!dataType.getFields().contains(field)) throw new IllegalArgumentException(field + " is not a field of " + dataType);
        return values.computeIfAbsent(field, f -> new Value());
    }

    public void addMetadata(String key, String value) {
        metadata.put(key, value);
    }

    @Override
    public String toString() {
        return "SamplePoint{" + dataType + " " + startMs + ".." + endMs + " " + values + " " + metadata + "}";
    }
}
