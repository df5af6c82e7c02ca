/*
 * Carries reference ranges for body measurements as flat public fields, the same kind of data as
 * the eight-electrode holder but with its own set. It adds Standard values for body fat and
 * fat-free mass, Thin values for body fat, and muscle score and mass index bounds. It leaves out
 * the RateToKg pairs and the water ECW/ICW fields, and names its BMR fields BMRLevel. Nothing here
 * checks ordering, and unset fields read as 0.
 */
package com.example.jnipack;

/**
 * Mutable holder with no methods; callers read and write the fields directly.
 */
public class FourElectrodeStandard {

    /**
     * Status code kept next to the ranges; nothing in this class interprets it.
     */
    public int result;
    /**体脂肪的标准值*/
    public float bhBodyFatKgListStandard;

    /**体脂肪的极小值*/
    public float bhBodyFatKgListMin;

    /**体脂肪的极大值*/
    public float bhBodyFatKgListMax;

    /**体脂肪的起点*/
    public float bhBodyFatKgListStart;

    /**体脂肪的终点*/
    public float bhBodyFatKgListEnd;

    /**
     * Extra float beside the body fat kg group; nothing in this class relates it to the Min or
     * Start values.
     */
    public float bhBodyFatKgListThin;

    /**体脂率的标准值*/
    public float bhBodyFatRateListStandard;

    /**体脂率的极小值*/
    public float bhBodyFatRateListMin;

    /**体脂率的极大值*/
    public float bhBodyFatRateListMax;

    /**体脂率的起点*/
    public float bhBodyFatRateListStart;

    /**体脂率的终点*/
    public float bhBodyFatRateListEnd;

    /**
     * Rate counterpart of the kg Thin value above, also unchecked against the rate bounds.
     */
    public float bhBodyFatRateListThin;

    /**皮下脂肪的极小值-kg*/
    public float bhBodyFatSubCutKgListMin;

    /**皮下脂肪的极大值-kg*/
    public float bhBodyFatSubCutKgListMax;

    /**皮下脂肪的起点-kg*/
    public float bhBodyFatSubCutKgListStart;

    /**皮下脂肪的终点-kg*/
    public float bhBodyFatSubCutKgListEnd;

    /**皮下脂肪率的极小值-%*/
    public float bhBodyFatSubCutRateListMin;

    /**皮下脂肪率的极大值-%*/
    public float bhBodyFatSubCutRateListMax;

    /**皮下脂肪率的起点-%*/
    public float bhBodyFatSubCutRateListStart;

    /**皮下脂肪率的终点-%*/
    public float bhBodyFatSubCutRateListEnd;

    /**
     * Fat-free mass has a Standard value here, and a full Min, Max, Start, End group below it.
     */
    public float bhBodyFatFreeMassKgListStandard;
    public float bhBodyFatFreeMassKgListMin;
    public float bhBodyFatFreeMassKgListMax;
    public float bhBodyFatFreeMassKgListStart;
    public float bhBodyFatFreeMassKgListEnd;

    /**体重的标准值*/
    public float bhWeightKgListStandard;

    /**体重的极小值*/
    public float bhWeightKgListMin;

    /**体重的极大值*/
    public float bhWeightKgListMax;

    /**体重的起点*/
    public float bhWeightKgListStart;

    /**
     * Closes the weight group; like the others, it is not checked against Start.
     */
    public float bhWeightKgListEnd;

    /**无机盐的极小值*/
    public float bhMineralKgListMin;

    /**无机盐的极大值*/
    public float bhMineralKgListMax;

    /**
     * Mineral Start and End here have no rate fields beside them, unlike protein below.
     */
    public float bhMineralKgListStart;

    public float bhMineralKgListEnd;

    /**
     * Protein kg group; same four-value layout as the rate group that follows.
     */
    public float bhProteinKgListMin;

    public float bhProteinKgListMax;

    public float bhProteinKgListStart;

    public float bhProteinKgListEnd;

    /**
     * Protein rate group in the same Min, Max, Start, End order.
     */
    public float bhProteinRateListMin;

    public float bhProteinRateListMax;

    public float bhProteinRateListStart;

    public float bhProteinRateListEnd;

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

    /**基础代谢的极小值*/
    public int bhBMRLevelListMin;

    /**基础代谢的极大值*/
    public int bhBMRLevelListMax;

    /**基础代谢的起点*/
    public int bhBMRLevelListStart;

    /**基础代谢的终点*/
    public int bhBMRLevelListEnd;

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

    /**脾心跳的极小值*/
    public int bhHeartRateListMin;

    /**脾心跳的极大值*/
    public int bhHeartRateListMax;

    /**脾心跳的起点*/
    public int bhHeartRateListStart;

    /**脾心跳的终点*/
    public int bhHeartRateListEnd;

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

    /**CI*/
    public float bhCIListStart;
    /**
     * CI here uses the same Start, End, Min, Max declaration order as in the eight-electrode
     * holder.
     */
    public float bhCIListEnd;
    public float bhCIListMin;
    public float bhCIListMax;


    /**肌肉评分极小值*/
    public int bhMuscleScoreListMin;

    /**肌肉评分极大值*/
    public int bhMuscleScoreListMax;

    /**肌肉质量指数极小值*/
    public int bhMuscleMassIndexListMin;

    /**肌肉质量指数极大值*/
    public int bhMuscleMassIndexListMax;

    /**肌肉储存水平的标准值*/
    public float bhMuscleStorageLevelListStandard;

    /**肌肉储存水平的极小值*/
    public float bhMuscleStorageLevelListMin;

    /**肌肉储存水平的极大值*/
    public float bhMuscleStorageLevelListMax;

}
