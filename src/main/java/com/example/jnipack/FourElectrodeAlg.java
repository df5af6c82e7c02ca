/*
 * Filled by Myndk.getBodyCompositionFourElectrodeDecode: standard() first writes the inherited
 * range fields, then four() writes these values by name through reflection.
 */
package com.example.jnipack;

/** Four-electrode body composition together with its reference ranges (inherited). */
public class FourElectrodeAlg extends FourElectrodeStandard {
    public float bhBMI, bhBodyFatKg, bhBodyFatFreeMassKg, bhBodyFatRate, bhWaterKg, bhWaterRate, bhBoneKg, bhBoneRate,
            bhMuscleKg, bhMuscleRate, bhSkeletalMuscleKg, bhSkeletalMuscleRate, bhBodyFatSubCutKg, bhBodyFatSubCutRate,
            bhProteinRate, bhProteinKg, bhVFAL, bhBMR, bhAMR, bhMineralKg, bhMuscleStorageLevel;
    public int bhBodyScore, bhBodyAge, bhBodyType;
}
