/*
 * Holds one body-composition measurement as fifteen public mutable fields. It is built either with
 * every value or with weight alone, and toString prints all fields. HuaweiUtils.insert reads these
 * fields and copies each one that passes its check into a Health Kit sample point. Every check
 * rejects zero, so a field left at its default is never written.
 */
package com.renletor.renletor.calrania;

public class HealthData {
    /**体重*/
    public double bodyWeight;
    /**BMI*/
    public double bmi;
    /*脂肪*/
    public double bodyFat;
    /*脂肪率 */
    public double bodyFatRate;
    /*肌肉量 */
    public  double muscleMass;
    /*基础代谢*/
    public   double basalMetabolism;
    /*水分含量*/
    public   double moisture;
    /*水分率*/
    public   double moistureRate;
    /*内脏脂肪等级*/
public  double visceralFatLevel;
/*骨盐量*/
    public double boneSalt;
    /*蛋白率*/
    public double proteinRate;
    /* 身体年龄 类型int*/
    public int bodyAge;
    /* 身体评分 类型double*/
    public double bodyScore;
    /* 骨骼肌量 类型double*/
    public double skeletalMuscleMass;
    /* 阻抗  类型double*/
    public double impedance;

    /**
     * Full constructor whose argument order matches the field order. bodyAge is the only int, and
     * insert writes it with setIntValue instead of setDoubleValue.
     */
    public HealthData(double bodyWeight, double bmi, double bodyFat, double bodyFatRate, double muscleMass, double basalMetabolism, double moisture, double moistureRate, double visceralFatLevel, double boneSalt, double proteinRate, int bodyAge, double bodyScore, double skeletalMuscleMass, double impedance) {
        this.bodyWeight = bodyWeight;
        this.bmi = bmi;
        this.bodyFat = bodyFat;
        this.bodyFatRate = bodyFatRate;
        this.muscleMass = muscleMass;
        this.basalMetabolism = basalMetabolism;
        this.moisture = moisture;
        this.moistureRate = moistureRate;
        this.visceralFatLevel = visceralFatLevel;
        this.boneSalt = boneSalt;
        this.proteinRate = proteinRate;
        this.bodyAge = bodyAge;
        this.bodyScore = bodyScore;
        this.skeletalMuscleMass = skeletalMuscleMass;
        this.impedance = impedance;
    }

    /**
     * Weight-only constructor: every other field keeps Java's default of 0, so insert writes only
     * the body-weight field, and only if the weight is nonzero.
     */
    public HealthData(double bodyWeight) {
        this.bodyWeight = bodyWeight;
    }

    @Override
    public String toString() {
        // Prints every field in declaration order, so fields that were never set appear as 0.0, or
        // as 0 for bodyAge.
        return "HealthData{" +
                "bodyWeight=" + bodyWeight +
                ", bmi=" + bmi +
                ", bodyFat=" + bodyFat +
                ", bodyFatRate=" + bodyFatRate +
                ", muscleMass=" + muscleMass +
                ", basalMetabolism=" + basalMetabolism +
                ", moisture=" + moisture +
                ", moistureRate=" + moistureRate +
                ", visceralFatLevel=" + visceralFatLevel +
                ", boneSalt=" + boneSalt +
                ", proteinRate=" + proteinRate +
                ", bodyAge=" + bodyAge +
                ", bodyScore=" + bodyScore +
                ", skeletalMuscleMass=" + skeletalMuscleMass +
                ", impedance=" + impedance +
                '}';
    }
}
