// Stand-in for Health Kit's DataController (com.huawei.hms:health, not served here): writes to and
// reads from the Health app's store (HealthApp), each call checked against the granted scopes.
package com.huawei.hms.hihealth;

import com.huawei.hmf.tasks.Task;
import com.huawei.hms.hihealth.data.DataCollector;
import com.huawei.hms.hihealth.data.DataType;
import com.huawei.hms.hihealth.data.Field;
import com.huawei.hms.hihealth.data.SamplePoint;
import com.huawei.hms.hihealth.data.SampleSet;
import com.huawei.hms.hihealth.options.ReadOptions;
import com.huawei.hms.hihealth.result.ReadReply;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class DataController {
    DataController() {
    }

    /**
     * This stub keeps inserted samples only in HealthApp's static in-memory list, so they last
     * only as long as the process, unlike Health Kit, which stores them in the Health app.
     */
    public Task<Void> insert(SampleSet sampleSet) {
        return Task.call(() -> {
            for (SamplePoint p : sampleSet.getSamplePoints()) HealthApp.check(p.getDataType(), true);
            HealthApp.samples.addAll(sampleSet.getSamplePoints());
            return null;
        });
    }

    public Task<ReadReply> read(ReadOptions options) {
        return Task.call(() -> {
            List<SampleSet> sets = new ArrayList<>();
            for (DataType type : options.dataTypes) {
                HealthApp.check(type, false);
                SampleSet set = newSet(type);
                for (SamplePoint p : HealthApp.samples) {
                    long start = p.getStartTime(TimeUnit.MILLISECONDS);
                    if (p.getDataType() == type && start >= options.startMs && start <= options.endMs) set.addSample(p);
                }
                sets.add(set);
            }
            return new ReadReply(sets);
        });
    }

    /** Days are yyyyMMdd numbers; one point per day that has data. */
    public Task<SampleSet> readDailySummation(DataType type, int startDay, int endDay) {
        return Task.call(() -> summation(type, startDay, endDay));
    }

    public Task<List<SampleSet>> readDailySummation(List<DataType> types, int startDay, int endDay) {
        return Task.call(() -> {
            List<SampleSet> sets = new ArrayList<>();
            for (DataType type : types) sets.add(summation(type, startDay, endDay));
            return sets;
        });
    }

    private static SampleSet summation(DataType type, int startDay, int endDay) throws Exception {
        HealthApp.check(type, false);
        if (type.total == null) throw new IllegalArgumentException(type + " has no daily summation");
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
        format.setLenient(false);
        Calendar day = Calendar.getInstance();
        day.setTime(format.parse(String.valueOf(startDay)));
        Date last = format.parse(String.valueOf(endDay));
        Field in = type.getFields().get(0), out = type.total.getFields().get(0);
        SampleSet set = newSet(type.total);
        while (!day.getTime().after(last)) {
            long from = day.getTimeInMillis();
            day.add(Calendar.DAY_OF_MONTH, 1);
            long to = day.getTimeInMillis();
            double sum = 0;
            boolean any = false;
            for (SamplePoint p : HealthApp.samples) {
                long start = p.getStartTime(TimeUnit.MILLISECONDS);
                if (p.getDataType() == type && start >= from && start < to) {
                    sum += p.getFieldValue(in).asDoubleValue();
                    any = true;
                }
            }
            if (any) {
                SamplePoint point = set.createSamplePoint().setTimeInterval(from, to - 1, TimeUnit.MILLISECONDS);
                point.getFieldValue(out).setDoubleValue(sum);
                set.addSample(point);
            }
        }
        return set;
    }

    private static SampleSet newSet(DataType type) {
        return SampleSet.create(new DataCollector.Builder().setDataType(type).build());
    }
}
