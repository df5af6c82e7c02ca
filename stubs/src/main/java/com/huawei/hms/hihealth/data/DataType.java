// Stand-in for Health Kit's DataType (com.huawei.hms:health, not served here): a kind of health
// data with its fields. A continuous delta kind has a total kind that daily summations answer with.
package com.huawei.hms.hihealth.data;

import java.util.Arrays;
import java.util.List;

public final class DataType {
    public static final DataType DT_INSTANTANEOUS_BODY_WEIGHT = new DataType("body_weight", null,
            Field.FIELD_BODY_WEIGHT, Field.FIELD_BMI, Field.FIELD_BODY_FAT, Field.FIELD_BODY_FAT_RATE,
            Field.FIELD_MUSCLE_MASS, Field.FIELD_BASAL_METABOLISM, Field.FIELD_MOISTURE,
            Field.FIELD_MOISTURE_RATE, Field.FIELD_VISCERAL_FAT_LEVEL, Field.FIELD_BONE_SALT,
            Field.FIELD_PROTEIN_RATE, Field.FIELD_BODY_AGE, Field.FIELD_BODY_SCORE,
            Field.FIELD_SKELETAL_MUSCLEL_MASS, Field.FIELD_IMPEDANCE);
    public static final DataType DT_CONTINUOUS_STEPS_TOTAL = new DataType("steps_total", null, Field.FIELD_STEPS);
    public static final DataType DT_CONTINUOUS_STEPS_DELTA =
            new DataType("steps_delta", DT_CONTINUOUS_STEPS_TOTAL, Field.FIELD_STEPS_DELTA);
    public static final DataType DT_CONTINUOUS_CALORIES_BURNT_TOTAL =
            new DataType("calories_total", null, Field.FIELD_CALORIES_TOTAL);
    public static final DataType DT_CONTINUOUS_CALORIES_BURNT =
            new DataType("calories", DT_CONTINUOUS_CALORIES_BURNT_TOTAL, Field.FIELD_CALORIES);

    private final String name;
    private final List<Field> fields;
    /** The kind a daily summation of this kind answers with (null: not summed). */
    public final DataType total;

    private DataType(String name, DataType total, Field... fields) {
        this.name = name;
        this.total = total;
        this.fields = Arrays.asList(fields);
    }

    public List<Field> getFields() {
        return fields;
    }

    @Override
    public String toString() {
        return name;
    }
}
