// Stand-in for Health Kit's Field (com.huawei.hms:health, not served here): a named value of a
// sample point.
package com.huawei.hms.hihealth.data;

public final class Field {
    public static final Field FIELD_BODY_WEIGHT = new Field("body_weight");
    public static final Field FIELD_BMI = new Field("bmi");
    public static final Field FIELD_BODY_FAT = new Field("body_fat");
    public static final Field FIELD_BODY_FAT_RATE = new Field("body_fat_rate");
    public static final Field FIELD_MUSCLE_MASS = new Field("muscle_mass");
    public static final Field FIELD_BASAL_METABOLISM = new Field("basal_metabolism");
    public static final Field FIELD_MOISTURE = new Field("moisture");
    public static final Field FIELD_MOISTURE_RATE = new Field("moisture_rate");
    public static final Field FIELD_VISCERAL_FAT_LEVEL = new Field("visceral_fat_level");
    public static final Field FIELD_BONE_SALT = new Field("bone_salt");
    public static final Field FIELD_PROTEIN_RATE = new Field("protein_rate");
    public static final Field FIELD_BODY_AGE = new Field("body_age");
    public static final Field FIELD_BODY_SCORE = new Field("body_score");
    public static final Field FIELD_SKELETAL_MUSCLEL_MASS = new Field("skeletal_muscle_mass");
    public static final Field FIELD_IMPEDANCE = new Field("impedance");
    public static final Field FIELD_STEPS_DELTA = new Field("steps_delta");
    public static final Field FIELD_STEPS = new Field("steps");
    public static final Field FIELD_CALORIES = new Field("calories");
    public static final Field FIELD_CALORIES_TOTAL = new Field("calories_total");

    private final String name;

    private Field(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    @Override
    public String toString() {
        return name;
    }
}
