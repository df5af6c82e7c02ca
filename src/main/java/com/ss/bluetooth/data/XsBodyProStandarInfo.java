/*
 * Holds one set of reference ranges for body-composition readings as plain public fields. There
 * are no methods, constructor or checks, so every value stays at the Java default of zero until a
 * caller assigns it. Each measure is a group of fields that share a name stem. The suffixes Start,
 * End, Min, Standard and Max, plus BelowMin and OverMax for body fat rate, mark points on that
 * measure's scale, and nothing here enforces any order between them. No toString is declared, so
 * printing an instance gives only the default class-and-hash form.
 */
package com.ss.bluetooth.data;

public class XsBodyProStandarInfo {

    /**
     * 标准范围，标准范围的范围值
     */
    public int result;
    /**
     * BMI and weight are the only float groups here with a Standard point between Min and Max.
     * Nothing checks that Start <= Min <= Standard <= Max <= End holds.
     */
    public float bhBMIListStart;
    public float bhBMIListEnd;
    public float bhBMIListMin;
    public float bhBMIListStandard;
    public float bhBMIListMax;

    public float bhWeightKgListStart;
    public float bhWeightKgListEnd;
    public float bhWeightKgListMin;
    public float bhWeightKgListStandard;
    public float bhWeightKgListMax;
    public float bhBodyFatRateListStart;
    public float bhBodyFatRateListEnd;
    /**
     * Body fat rate has BelowMin and OverMax in place of a Standard value, giving six points.
     * XsBodyStandarInfo uses Thin and Standard for this group instead, so these fields cannot be
     * copied across by matching names.
     */
    public float bhBodyFatRateListBelowMin;
    public float bhBodyFatRateListMin;
    public float bhBodyFatRateListMax;
    public float bhBodyFatRateListOverMax;

    public float bhBodyFatKgListStart;
    public float bhBodyFatKgListEnd;
    public float bhBodyFatKgListMin;
    public float bhBodyFatKgListMax;

    public float bhWaterRateListStart;
    public float bhWaterRateListEnd;
    public float bhWaterRateListMin;
    public float bhWaterRateListMax;

    public float bhWaterKgListStart;
    public float bhWaterKgListEnd;
    public float bhWaterKgListMin;
    public float bhWaterKgListMax;

    public float bhSkeletalMuscleRateListStart;
    public float bhSkeletalMuscleRateListEnd;
    public float bhSkeletalMuscleRateListMin;
    public float bhSkeletalMuscleRateListMax;

    public float bhSkeletalMuscleKgListStart;
    public float bhSkeletalMuscleKgListEnd;
    public float bhSkeletalMuscleKgListMin;
    public float bhSkeletalMuscleKgListMax;
    public float bhBoneRateListStart;
    public float bhBoneRateListEnd;
    public float bhBoneRateListMin;
    public float bhBoneRateListMax;
    public float bhBoneKgListStart;
    public float bhBoneKgListEnd;
    public float bhBoneKgListMin;
    public float bhBoneKgListMax;
    public float bhProteinRateListStart;
    public float bhProteinRateListEnd;
    public float bhProteinRateListMin;
    public float bhProteinRateListMax;
    public float bhProteinKgListStart;
    public float bhProteinKgListEnd;
    public float bhProteinKgListMin;
    public float bhProteinKgListMax;
    public float bhMuscleRateListStart;
    public float bhMuscleRateListEnd;
    public float bhMuscleRateListMin;
    public float bhMuscleRateListMax;
    public float bhMuscleKgListStart;
    public float bhMuscleKgListEnd;
    public float bhMuscleKgListMin;
    public float bhMuscleKgListMax;
    /**
     * Visceral fat, BMR, heart rate and the index, score, obesity and AMR groups are declared int,
     * so their values have no fractional part. A float must be cast before assignment, and the
     * cast drops the fraction: 9.8 becomes 9.
     */
    public int bhVFALListStart;
    public int bhVFALListEnd;
    public int bhVFALListMin;
    public int bhVFALListStandard;
    public int bhVFALListMax;

    public float bhBodyFatSubCutRateListStart;
    public float bhBodyFatSubCutRateListEnd;
    public float bhBodyFatSubCutRateListMin;
    public float bhBodyFatSubCutRateListMax;
    public float bhBodyFatSubCutKgListStart;
    public float bhBodyFatSubCutKgListEnd;
    public float bhBodyFatSubCutKgListMin;
    public float bhBodyFatSubCutKgListMax;

    public float bhBodyFatFreeMassKgListStart;
    public float bhBodyFatFreeMassKgListEnd;
    public float bhBodyFatFreeMassKgListMin;
    public float bhBodyFatFreeMassKgListMax;

    public float bhMuscleStorageLevelListMin;
    public float bhMuscleStorageLevelListStandard;
    public float bhMuscleStorageLevelListMax;

    /**
     * XsBodyStandarInfo calls the matching int group bhBMRLevelList, so values moved between the
     * two classes must be mapped by hand.
     */
    public int bhBMRListStart;
    public int bhBMRListEnd;
    public int bhBMRListMin;
    public int bhBMRListMax;



    public float bhMineralKgListStart;
    public float bhMineralKgListEnd;
    public float bhMineralKgListMin;
    public float bhMineralKgListMax;


    public float bhCIListStart;
    public float bhCIListEnd;
    public float bhCIListMin;
    public float bhCIListMax;


    public int bhHeartRateListStart;
    public int bhHeartRateListEnd;
    public int bhHeartRateListMin;
    public int bhHeartRateListMax;


    /**
     * With a muscle mass of 50 and a BMI of 25, the stated formula gives 2.
     */
    public int bhMuscleMassIndexListMin;// int 肌肉量指数，最小值,= 肌肉量/BMI
    public int bhMuscleMassIndexListMax;// int 肌肉量指数，最大值,= 肌肉量/BMI

    public int bhMuscleScoreListMin; //Int :肌肉评分最小值
    public int bhMuscleScoreListMax; //Int :肌肉评分最大值


    public int bhObesityListMin; //Int :肥胖评级最小值
    public int bhObesityListMax; //Int :肥胖评级最大值

    /**
     * From here on, each group has only Min and Max and no Start or End, except AMR at the end.
     */
    public float bhCellMassKgListMin; //Float :去脂体重（细胞量）最小值
    public float bhCellMassKgListMax; //Float :去脂体重（细胞量）最大值
    public float bhWaterICWKgListMin; //Float :细胞内水份最小值
    public float bhWaterICWKgListMax; //Float :细胞内水份最大值
    public float bhWaterECWKgListMin; //Float :细胞外水份最小值
    public float bhWaterECWKgListMax; //Float :细胞外水份最大值
    /**
     * For a fat rate of 0.2, the stated formula gives 0.2 ÷ 0.8 = 0.25. In float arithmetic a rate
     * of exactly 1 divides by zero and yields Infinity rather than throwing.
     */
    public float bhBodyFatRateToKgListMin; //Float :脂肪率/去脂体重比值范围最小值,= 脂肪率(比率) ÷(1-脂肪率)
    public float bhBodyFatRateToKgListMax; //Float :脂肪率/去脂体重比值范围最大值,= 脂肪率(比率) ÷(1-脂肪率)

    public float bhMuscleArmStandardRatioListMin;  //: 肌肉比率：右臂：身体（同侧，健康状态）比最小值
    public float bhMuscleArmStandardRatioListMax;  //: 肌肉比率：右臂：身体（同侧，健康状态）比最大值

    public float bhMuscleTrunkLegStandardRatioListMin;  //: 肌肉比率：躯干：双脚（同侧，健康状态）比最小值
    public float bhMuscleTrunkLegStandardRatioListMax;  //: 肌肉比率：躯干：双脚（同侧，健康状态）比最大值

    public float bhBodyFatStandardRatioListMin;  //: 脂肪率：四肢：躯干比 最小值
    public float bhBodyFatStandardRatioListMax;  //: 脂肪率：四肢：躯干比 最大值

    public float bhWHRListMin; //Float :腰臀比最小值
    public float bhWHRListMax; //Float :腰臀比最大值

    public float bhMineralRateListMin; //Float :矿物质比率最小值
    public float bhMineralRateListMax; //Float :矿物质比率最大值

    /**
     * AMR is the only late group that again has Start and End alongside Min and Max.
     */
    public int  bhAMRListStart ; //: int, 运动代谢当量开始
    public int  bhAMRListEnd ; //:int, 运动代谢当量结束
    public int  bhAMRListMin ; //: int, 运动代谢当量合理范围最小值
    public int  bhAMRListMax ; //:int, 运动代谢当量合理范围最大值
}
