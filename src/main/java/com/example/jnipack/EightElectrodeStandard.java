/*
 * Carries reference ranges for a set of body measurements as flat public fields, with no methods
 * or checks of its own. Most measures come as a group of Min and Max plus Start and End values.
 * Some add a Standard value, and a few have only a Min/Max pair. Integer fields hold level-type
 * measures and floats hold the rest. Every field starts at Java's default of 0 or 0.0f until
 * something assigns it, so a zero may be a real value or a field that was never filled.
 */
package com.example.jnipack;

/**
 * Mutable holder: any code holding a reference can change any field, and nothing keeps a group's
 * Min below its Max or its Start below its End.
 */
public class EightElectrodeStandard {

    /**
     * Status code stored next to the ranges; this class gives it no meaning, so any check of
     * success lives with the code that fills or reads the object.
     */
    public int result;

    /**体脂肪的极小值*/
    public float bhBodyFatKgListMin;

    /**体脂肪的极大值*/
    public float bhBodyFatKgListMax;

    /**体脂肪的起点*/
    public float bhBodyFatKgListStart;

    /**体脂肪的终点*/
    public float bhBodyFatKgListEnd;

    /**体脂率的极小值*/
    public float bhBodyFatRateListMin;

    /**体脂率的极大值*/
    public float bhBodyFatRateListMax;

    /**体脂率的起点*/
    public float bhBodyFatRateListStart;

    /**体脂率左边界*/
    public float bhBodyFatRateListBelowMin;
    /**体脂率右边界*/
    public float bhBodyFatRateListOverMax;

    /**体脂率图标:线绘制-终点*/
    public float bhBodyFatRateListEnd;

    /**
     * Min/Max pair with no Start or End partner, unlike the body fat rate group above; only the
     * two bounds are stored.
     */
    public float bhBodyFatRateToKgListMin;
    public float bhBodyFatRateToKgListMax;

    /**
     * Another bounds-only pair; as with every Min/Max field here, no code keeps the two in order.
     */
    public float bhBodyFatStandardRatioListMin;
    public float bhBodyFatStandardRatioListMax;

    /**体重的标准值*/
    public float bhWeightKgListStandard;

    /**体重的极小值*/
    public float bhWeightKgListMin;

    /**体重的极大值*/
    public float bhWeightKgListMax;

    /**体重的起点*/
    public float bhWeightKgListStart;

    /**体重的终点*/
    public float bhWeightKgListEnd;

    /**无机盐的极小值*/
    public float bhMineralKgListMin;

    /**无机盐的极大值*/
    public float bhMineralKgListMax;

    /**无机盐的起点*/
    public float bhMineralKgListStart;

    /**无机盐的终点*/
    public float bhMineralKgListEnd;

    /**
     * Rate bounds for the mineral group, which, unlike protein, has no rate Start or End.
     */
    public float bhMineralRateListMin;
    public float bhMineralRateListMax;

    /**蛋白质的极小值*/
    public float bhProteinKgListMin;

    /**蛋白质的极大值*/
    public float bhProteinKgListMax;

    /**蛋白质的起点*/
    public float bhProteinKgListStart;

    /**蛋白质的终点*/
    public float bhProteinKgListEnd;

    /**
     * Four-value rate group laid out like the kg group above, in Min, Max, Start, End order.
     */
    public float bhProteinRateListMin;
    public float bhProteinRateListMax;
    public float bhProteinRateListStart;
    public float bhProteinRateListEnd;

    /**
     * Bounds-only pair following the pattern of the other RateToKg fields.
     */
    public float bhProteinRateToKgListMin;
    public float bhProteinRateToKgListMax;

    /**体重指数的标准值*/
    public float bhBMIListStandard;

    /**体重指数的极小值*/
    public float bhBMIListMin;

    /**体重指数的极大值*/
    public float bhBMIListMax;

    /**体重指数的起点*/
    public float bhBMIListStart;

    /**体重指数的终点*/
    public float bhBMIListEnd;

    /**内脏脂肪等级的标准值*/
    public int bhVFALListStandard;

    /**内脏脂肪等级的极小值*/
    public int bhVFALListMin;

    /**内脏脂肪等级的极大值*/
    public int bhVFALListMax;

    /**内脏脂肪等级的起点*/
    public int bhVFALListStart;

    /**内脏脂肪等级的终点*/
    public int bhVFALListEnd;

    /**骨骼肌的极小值*/
    public float bhMuscleKgListMin;

    /**骨骼肌的极大值*/
    public float bhMuscleKgListMax;

    /**骨骼肌的起点*/
    public float bhMuscleKgListStart;

    /**骨骼肌的终点*/
    public float bhMuscleKgListEnd;

    /**骨骼肌率的极小值*/
    public float bhMuscleRateListMin;

    /**骨骼肌率的极大值*/
    public float bhMuscleRateListMax;

    /**骨骼肌率的起点*/
    public float bhMuscleRateListStart;

    /**骨骼肌率的终点*/
    public float bhMuscleRateListEnd;

    /**
     * Bounds-only pair; the muscle rate group above keeps its own four values separately.
     */
    public float bhMuscleRateToKgListMin;
    public float bhMuscleRateToKgListMax;

    /**
     * Arm and trunk-leg ratio bounds are stored as two separate pairs, so each can be set
     * independently.
     */
    public float bhMuscleArmStandardRatioListMin;
    public float bhMuscleArmStandardRatioListMax;

    /**
     * Trunk-leg counterpart of the arm ratio pair above.
     */
    public float bhMuscleTrunkLegStandardRatioListMin;
    public float bhMuscleTrunkLegStandardRatioListMax;

    /**肌肉储存水平的标准值*/
    public float bhMuscleStorageLevelListStandard;

    /**肌肉储存水平的极小值*/
    public float bhMuscleStorageLevelListMin;

    /**肌肉储存水平的极大值*/
    public float bhMuscleStorageLevelListMax;

    /**基础代谢的极小值*/
    public int bhBMRListMin;

    /**基础代谢的极大值*/
    public int bhBMRListMax;

    /**基础代谢的起点*/
    public int bhBMRListStart;

    /**基础代谢的终点*/
    public int bhBMRListEnd;

    /**
     * The AMR group uses int like the BMR group above, so only whole numbers fit and any fraction
     * must be dropped before assignment.
     */
    public int bhAMRListMin;
    public int bhAMRListMax;
    public int bhAMRListStart;
    public int bhAMRListEnd;

    /**骨量的极小值*/
    public float bhBoneKgListMin;

    /**骨量的极大值*/
    public float bhBoneKgListMax;

    /**骨量的起点*/
    public float bhBoneKgListStart;

    /**骨量的终点*/
    public float bhBoneKgListEnd;

    /**骨量率的极小值*/
    public float bhBoneRateListMin;

    /**骨量率的极大值*/
    public float bhBoneRateListMax;

    /**骨量率的起点*/
    public float bhBoneRateListStart;

    /**骨量率的终点*/
    public float bhBoneRateListEnd;

    /**
     * Bounds-only pair for bone, parallel to the other RateToKg pairs.
     */
    public float bhBoneRateToKgListMin;
    public float bhBoneRateToKgListMax;

    /**核磁共振骨骼肌公斤数的极小值*/
    public float bhSkeletalMuscleKgListMin;

    /**核磁共振骨骼肌公斤数的极大值*/
    public float bhSkeletalMuscleKgListMax;

    /**核磁共振骨骼肌公斤数的起点*/
    public float bhSkeletalMuscleKgListStart;

    /**核磁共振骨骼肌公斤数的终点*/
    public float bhSkeletalMuscleKgListEnd;

    /**核磁共振骨骼肌率的极小值*/
    public float bhSkeletalMuscleRateListMin;

    /**核磁共振骨骼肌率的极大值*/
    public float bhSkeletalMuscleRateListMax;

    /**核磁共振骨骼肌率的起点*/
    public float bhSkeletalMuscleRateListStart;

    /**核磁共振骨骼肌率的终点*/
    public float bhSkeletalMuscleRateListEnd;

    /**
     * Bounds-only pair closing the skeletal muscle block.
     */
    public float bhSkeletalMuscleRateToKgListMin;
    public float bhSkeletalMuscleRateToKgListMax;

    /**脾心跳的极小值*/
    public int bhHeartRateListMin;

    /**脾心跳的极大值*/
    public int bhHeartRateListMax;

    /**脾心跳的起点*/
    public int bhHeartRateListStart;

    /**脾心跳的终点*/
    public int bhHeartRateListEnd;

    /**
     * Cell mass has only Min and Max, with no Start, End or Standard field.
     */
    public float bhCellMassKgListMin;
    public float bhCellMassKgListMax;

    /**
     * Obesity bounds are int, unlike the float mass bounds around them.
     */
    public int bhObesityListMin;
    public int bhObesityListMax;

    /**腰臀比*/
    public float bhWHRListMin;
    /**
     * Upper bound paired with the Min above; both are float.
     */
    public float bhWHRListMax;

    /*↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓
    ↓---------------------------------------------------------------------------------------------------------------------------↓
    ↓←←←←←←←↓----------------------------Water 相关数据---------------------------------------------------------------↓↓↓↓ ↓
    ↓↓↓↓↓↓↓↓↓---------------------------------------------------------------------------------------------------------------------------↓*/
    /**身体总水分的极小值-kg*/
    public float bhWaterKgListMin;

    /**身体总水分的极大值-kg*/
    public float bhWaterKgListMax;

    /**身体总水分的起点-kg*/
    public float bhWaterKgListStart;

    /**身体总水分的终点-kg*/
    public float bhWaterKgListEnd;

    /**身体总水分率的极小值-%*/
    public float bhWaterRateListMin;

    /**身体总水分率的极大值-%*/
    public float bhWaterRateListMax;

    /**身体总水分率的起点-%*/
    public float bhWaterRateListStart;

    /**身体总水分率的终点-%*/
    public float bhWaterRateListEnd;

    /**
     * Bounds-only pair inside the water block; the kg and rate groups above each also have Start
     * and End.
     */
    public float bhWaterRateToKgListMin;
    public float bhWaterRateToKgListMax;

    /**细胞外水分-kg*/
    public float bhWaterECWKgListMin;
    /**
     * Upper bound for the ECW kg value; ECW has only these two fields.
     */
    public float bhWaterECWKgListMax;

    /**细胞内水分-kg*/
    public float bhWaterICWKgListMin;
    /**
     * Upper bound for the ICW kg value, paired with the Min above and laid out like the ECW pair.
     */
    public float bhWaterICWKgListMax;
    /**Water 相关数据-end*/
    /*-----------------------------------↓↓↓↓↓↓--------------------------------------------------------------
    ↑↑↑↑↑↑↑----------------------------Water 相关数据---------------------------------------------------------------↑↑↑↑ ↓
    ↓↓↓↓↓↓↓↓↓---------------------------------------------------------------------------------------------------------------------------↓
    ↓↑↑↑↑↑↑↑↑-----------------------------------↑↑↑↑---------------------------------------------------------------------------------↑↑↑↑ ↑
    ↓↓↓↓↓↓↓↓↓---------------------------------------------------------------------------------------------------------------------------↓
    ↑---------------------------------------------------------------------------------------------------------------------------↑*/

    /*↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓
    ↓---------------------------------------------------------------------------------------------------------------------------↓
    ↓←←←←←←←↓----------------------------Body Fat Sub Cutaneous 相关数据---------------------------------------------------------------↓↓↓↓ ↓
    ↓↓↓↓↓↓↓↓↓---------------------------------------------------------------------------------------------------------------------------↓*/
    /**皮下脂肪 “量”图：线绘制-终点-KG*/
    public float bhBodyFatSubCutKgListEnd;

    /**皮下脂肪的极大值-kg*/
    public float bhBodyFatSubCutKgListMax;

    /**皮下脂肪的起点-kg*/
    public float bhBodyFatSubCutKgListStart;

    /**皮下脂肪的极小值-kg*/
    public float bhBodyFatSubCutKgListMin;

    /**皮下脂肪 “率”图：线绘制-终点-%*/
    public float bhBodyFatSubCutRateListEnd;

    /**皮下脂肪率的极大值-%*/
    public float bhBodyFatSubCutRateListMax;

    /**皮下脂肪率的起点-%*/
    public float bhBodyFatSubCutRateListStart;

    /**皮下脂肪率的极小值-%*/
    public float bhBodyFatSubCutRateListMin;
    /**Body Fat Sub Cutaneous 相关数据-end*/
    /*-----------------------------------↓↓↓↓↓↓--------------------------------------------------------------
    ↑↑↑↑↑↑↑----------------------------Body Fat Sub Cutaneous 相关数据---------------------------------------------------------------↑↑↑↑ ↓
    ↓↓↓↓↓↓↓↓↓---------------------------------------------------------------------------------------------------------------------------↓
    ↓↑↑↑↑↑↑↑↑-----------------------------------↑↑↑↑---------------------------------------------------------------------------------↑↑↑↑ ↑
    ↓↓↓↓↓↓↓↓↓---------------------------------------------------------------------------------------------------------------------------↓
    ↑---------------------------------------------------------------------------------------------------------------------------↑*/

    public float bhBodyFatFreeMassKgListMin;
    /**
     * Fat-free mass bounds and ends follow the Min above; this class has no Standard field for
     * them, unlike the four-electrode holder.
     */
    public float bhBodyFatFreeMassKgListMax;
    public float bhBodyFatFreeMassKgListStart;
    public float bhBodyFatFreeMassKgListEnd;

    /**CI*/
    public float bhCIListStart;
    /**
     * CI keeps the full four-value group, declared with Start and End before the bounds.
     */
    public float bhCIListEnd;
    public float bhCIListMin;
    public float bhCIListMax;

}
