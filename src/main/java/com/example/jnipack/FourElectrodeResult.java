/*
 * Output of Myndk's four-electrode entry points, written by four() by field name through
 * reflection. If only the impedance is invalid, it carries just BMI, ideal weight and its change,
 * BMR, AMR, fat-burning heart rates and CI.
 */
package com.example.jnipack;

/** Four-electrode body composition; names and types match XsBodyInfo (copied by name). result 0 = ok. */
public class FourElectrodeResult {
    public int result;
    public String algVersion;
    public float bhIdealWeightKg, bhBMI, bhBodyFatKg, bhBodyFatFreeMassKg, bhBodyFatRate, bhWaterKg, bhWaterRate,
            bhBoneKg, bhBoneRate, bhMuscleKg, bhMuscleRate, bhSkeletalMuscleKg, bhSkeletalMuscleRate,
            bhBodyFatSubCutKg, bhBodyFatSubCutRate, bhProteinRate, bhProteinKg, bhVFAL, bhBMR, bhAMR, bhMineralKg, bhCI;
    public float bhBodyFatKgCon, bhMuscleKgCon, bhWeightKgCon, bhMuscleStorageLevel;
    public int bhBodyScore, bhBodyAge, bhBodyType;
    public int bhFattyLiverLevel, bhMuscleMassIndex, bhMuscleScore, bhFatBurningHeartRateLow, bhFatBurningHeartRateHigh;
}
