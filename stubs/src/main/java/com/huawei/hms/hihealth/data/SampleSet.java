// Stand-in for Health Kit's SampleSet (com.huawei.hms:health, not served here): sample points of
// one collector.
package com.huawei.hms.hihealth.data;

import java.util.ArrayList;
import java.util.List;

public final class SampleSet {
    private final DataCollector collector;
    private final List<SamplePoint> points = new ArrayList<>();

    private SampleSet(DataCollector collector) {
        this.collector = collector;
    }

    public static SampleSet create(DataCollector collector) {
        return new SampleSet(collector);
    }

    public SamplePoint createSamplePoint() {
        return new SamplePoint(collector.dataType, collector.packageName);
    }

    public void addSample(SamplePoint point) {
        if (point.getDataType() != collector.dataType) throw new IllegalArgumentException("point of another data type");
        points.add(point);
    }

    public List<SamplePoint> getSamplePoints() {
        return points;
    }

    @Override
    public String toString() {
        return "SampleSet{" + collector.dataType + ", " + points + "}";
    }
}
