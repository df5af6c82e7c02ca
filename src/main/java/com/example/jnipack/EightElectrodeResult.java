/*
 * Holds the output of Myndk's eight-electrode calculation. eight() and the helpers it calls write
 * each field through reflection by its exact name, so a renamed or retyped field quietly stops
 * being filled. Int fields get rounded values; float fields are rounded to 0.01 below 10 and to
 * 0.1 above.
 */
package com.example.jnipack;

/** Eight-electrode body composition; names and types match XsBodyProInfo (copied by name both ways). */
public class EightElectrodeResult {
    /**
     * 0 when the values are filled; -14 to -18 flag invalid user input, -19 an impedance out of
     * range, and -20 that all ten impedances are zero.
     */
    public int result;
    public String algVersion;
    public float bhWaterKg, bhWaterRate, bhMineralKg, bhMineralRate, bhBoneKg, bhBoneRate, bhBodyFatKg, bhProteinKg,
            bhProteinRate, bhBodyFatFreeMassKg, bhMuscleRate, bhMuscleKg, bhSkeletalMuscleKg, bhSkeletalMuscleRate,
            bhWaterECWKg, bhWaterICWKg, bhCellMassKg, bhBodyFatSubCutKg, bhBodyFatSubCutRate;
    public int bhBodyType, bhBMR, bhAMR, bhDCI, bhBodyScore, bhBodyAge, bhVFAL, bhObesity;
    public float bhBMI, bhBodyFatRate, bhWHR, bhIdealWeightKg, bhWeightKgCon, bhMuscleKgCon, bhBodyFatKgCon;
    public float bhBodyFatKgTrunk, bhBodyFatKgLeftLeg, bhBodyFatKgRightLeg, bhBodyFatKgLeftArm, bhBodyFatKgRightArm;
    public float bhBodyFatRateTrunk, bhBodyFatRateLeftLeg, bhBodyFatRateRightLeg, bhBodyFatRateLeftArm, bhBodyFatRateRightArm;
    public float bhMuscleKgTrunk, bhMuscleKgLeftLeg, bhMuscleKgRightLeg, bhMuscleKgLeftArm, bhMuscleKgRightArm;
    public float bhBodyFatTrunkStandardRatio, bhBodyFatLeftLegStandardRatio, bhBodyFatRightLegStandardRatio,
            bhBodyFatLeftArmStandardRatio, bhBodyFatRightArmStandardRatio;
    public float bhMuscleTrunkStandardRatio, bhMuscleLeftLegStandardRatio, bhMuscleRightLegStandardRatio,
            bhMuscleLeftArmStandardRatio, bhMuscleRightArmStandardRatio;
    public float bhSMI, bhMuscleStorageLevel, bhCI;
    public int bhFatBurningHeartRateLow, bhFatBurningHeartRateHigh, bhFattyLiverLevel;
    /**
     * eight() estimates these from segment masses modelled as cylinders; they are not tape
     * readings.
     */
    public float bhChestCircumference, bhWaistCircumference, bhRightArmCircumference, bhLeftArmCircumference,
            bhRightThighCircumference, bhLeftThighCircumference, bhNeckCircumference, bhHipCircumference;
}
