/*
 * Holds, for a set of body metrics, groups of bound values (start, end, lower and upper limit, and
 * for some a standard point) plus a result code, all as public fields with no logic but toString.
 * Each bound is an independent field, and the class checks no ordering among them. Unset fields
 * read as 0.
 */
package com.ss.bluetooth.data;

/**
 * No constructor is declared, so on creation all floats are 0.0f and all ints 0.
 */
public class XsBodyStandarInfo {
    /**
     * Each metric uses a suffix family: ListStart and ListEnd, ListMin and ListMax, and for some a
     * ListStandard. Nothing enforces Start <= Min <= Standard <= Max <= End, so any code that bins
     * a value by these bounds gets whatever order was stored.
     */
    public float bhBMIListStart;//BMI开始值
    public float bhBMIListEnd;//BMI结束值
    public float bhBMIListMin;//BMI标准值下限
    public float bhBMIListStandard;//BMI标准值
    public float bhBMIListMax;//BMI标准值上限
    public float bhWeightKgListStart;//标准体重开始值
    public float bhWeightKgListEnd;//标准体重结束值
    public float bhWeightKgListMin;//标准体重下限
    public float bhWeightKgListStandard;//标准体重标准值
    public float bhWeightKgListMax;//标准体重上限
    public float bhBodyFatRateListStart;//脂肪率开始值
    public float bhBodyFatRateListEnd;//脂肪率结束值
    /**
     * Body fat rate is the only metric with an extra ListThin bound, giving it one more boundary
     * than the others.
     */
    public float bhBodyFatRateListThin;//脂肪率过低
    public float bhBodyFatRateListMin;//脂肪率下限
    public float bhBodyFatRateListStandard;//脂肪率标准值
    public float bhBodyFatRateListMax;//脂肪率上限
    /**
     * The water, skeletal muscle, bone, protein and muscle rate groups have no ListStandard field,
     * only four bounds each.
     */
    public float bhWaterRateListStart;//身体水分开始值
    public float bhWaterRateListEnd;//身体水分结束值
    public float bhWaterRateListMin;//身体水分下限
    public float bhWaterRateListMax;//身体水分上限
    public float bhSkeletalMuscleRateListStart;//骨骼肌率开始值
    public float bhSkeletalMuscleRateListEnd;//骨骼肌率结束值
    public float bhSkeletalMuscleRateListMin;//骨骼肌率下限
    public float bhSkeletalMuscleRateListMax;//骨骼肌率上限
    public float bhBoneRateListStart;//骨量率开始值
    public float bhBoneRateListEnd;//骨量率结束值
    public float bhBoneRateListMin;//骨量率下限
    public float bhBoneRateListMax;//骨量率上限
    public float bhProteinRateListStart;//蛋白质率开始值
    public float bhProteinRateListEnd;//蛋白质率结束值
    public float bhProteinRateListMin;//蛋白质率下限
    public float bhProteinRateListMax;//蛋白质率上限
    public float bhMuscleRateListStart;//肌肉率开始值
    public float bhMuscleRateListEnd;//肌肉率结束值
    public float bhMuscleRateListMin;//肌肉率下限
    public float bhMuscleRateListMax;//肌肉率上限
    /**
     * The visceral fat group is int, so fractional bounds cannot be stored; the BMR level and
     * heart rate groups below are int as well.
     */
    public int bhVFALListStart;//内脏脂肪程度开始值
    public int bhVFALListEnd;//内脏脂肪程度结束值
    public int bhVFALListMin;//内脏脂肪程度下限
    public int bhVFALListStandard;//内脏脂肪程度标准值
    public int bhVFALListMax;//内脏脂肪程度上限
    /**
     * Subcutaneous fat has two parallel groups, by rate and by kg, declared interleaved: both
     * Start/End pairs first, then both Min/Max pairs. toString keeps this same order.
     */
    public float bhBodyFatSubCutRateListStart;//皮下脂肪率开始值
    public float bhBodyFatSubCutRateListEnd;//皮下脂肪率结束值
    public float bhBodyFatSubCutKgListStart;//皮下脂肪量kg开始值
    public float bhBodyFatSubCutKgListEnd;//皮下脂肪量kg结束值
    public float bhBodyFatSubCutRateListMin;//皮下脂肪率下限
    public float bhBodyFatSubCutRateListMax;//皮下脂肪率上限
    public float bhBodyFatSubCutKgListMin;//皮下脂肪量kg下限
    public float bhBodyFatSubCutKgListMax;//皮下脂肪量kg上限
    public float bhBodyFatFreeMassKgListStart;//去脂体重开始值
    public float bhBodyFatFreeMassKgListEnd;//去脂体重结束值
    public float bhBodyFatFreeMassKgListMin;//去脂体重下限
    public float bhBodyFatFreeMassKgListStandard;//去脂体重标准值
    public float bhBodyFatFreeMassKgListMax;//去脂体重上限
    /**
     * Muscle storage level has only Min, Standard and Max, with no Start or End.
     */
    public float bhMuscleStorageLevelListMin;//肌肉储存水平下限
    public float bhMuscleStorageLevelListStandard;//肌肉储存水平标准值
    public float bhMuscleStorageLevelListMax;//肌肉储存水平上限
    public int bhBMRLevelListStart;//基础代谢等级开始值
    public int bhBMRLevelListEnd;//基础代谢等级结束值
    public int bhBMRLevelListMin;//基础代谢等级下限
    public int bhBMRLevelListMax;//基础代谢等级上限
    public float bhMineralKgListStart;//矿物质kg开始值
    public float bhMineralKgListEnd;//矿物质kg结束值
    public float bhMineralKgListMin;//矿物质kg下限
    public float bhMineralKgListMax;//矿物质kg上限
    public float bhCIListStart;//转向点率开始值
    public float bhCIListEnd;//转向点率结束值
    public float bhCIListMin;//转向点率下限
    public float bhCIListMax;//转向点率上限
    public int bhHeartRateListStart;//心率开始值
    public int bhHeartRateListEnd;//心率结束值
    public int bhHeartRateListMin;//心率下限
    public int bhHeartRateListMax;//心率上限
    /**
     * result defaults to 0, which its own comment treats as success, so an instance whose result
     * was never assigned cannot be told apart from a passing one by this field alone.
     */
    public int result;//测量结果，0为OK，非0则失败结果

    /**
     * Concatenates every field as name=value in declaration order, with result last. Floats print
     * through Java's default conversion, e.g. 0.0 when unset, and ints print as plain digits. A
     * new field appears only once it is added here by hand.
     */
    @Override
    public String toString() {
        return "XsBodyStandarInfo{" +
                "bhBMIListStart=" + bhBMIListStart +
                ", bhBMIListEnd=" + bhBMIListEnd +
                ", bhBMIListMin=" + bhBMIListMin +
                ", bhBMIListStandard=" + bhBMIListStandard +
                ", bhBMIListMax=" + bhBMIListMax +
                ", bhWeightKgListStart=" + bhWeightKgListStart +
                ", bhWeightKgListEnd=" + bhWeightKgListEnd +
                ", bhWeightKgListMin=" + bhWeightKgListMin +
                ", bhWeightKgListStandard=" + bhWeightKgListStandard +
                ", bhWeightKgListMax=" + bhWeightKgListMax +
                ", bhBodyFatRateListStart=" + bhBodyFatRateListStart +
                ", bhBodyFatRateListEnd=" + bhBodyFatRateListEnd +
                ", bhBodyFatRateListThin=" + bhBodyFatRateListThin +
                ", bhBodyFatRateListMin=" + bhBodyFatRateListMin +
                ", bhBodyFatRateListStandard=" + bhBodyFatRateListStandard +
                ", bhBodyFatRateListMax=" + bhBodyFatRateListMax +
                ", bhWaterRateListStart=" + bhWaterRateListStart +
                ", bhWaterRateListEnd=" + bhWaterRateListEnd +
                ", bhWaterRateListMin=" + bhWaterRateListMin +
                ", bhWaterRateListMax=" + bhWaterRateListMax +
                ", bhSkeletalMuscleRateListStart=" + bhSkeletalMuscleRateListStart +
                ", bhSkeletalMuscleRateListEnd=" + bhSkeletalMuscleRateListEnd +
                ", bhSkeletalMuscleRateListMin=" + bhSkeletalMuscleRateListMin +
                ", bhSkeletalMuscleRateListMax=" + bhSkeletalMuscleRateListMax +
                ", bhBoneRateListStart=" + bhBoneRateListStart +
                ", bhBoneRateListEnd=" + bhBoneRateListEnd +
                ", bhBoneRateListMin=" + bhBoneRateListMin +
                ", bhBoneRateListMax=" + bhBoneRateListMax +
                ", bhProteinRateListStart=" + bhProteinRateListStart +
                ", bhProteinRateListEnd=" + bhProteinRateListEnd +
                ", bhProteinRateListMin=" + bhProteinRateListMin +
                ", bhProteinRateListMax=" + bhProteinRateListMax +
                ", bhMuscleRateListStart=" + bhMuscleRateListStart +
                ", bhMuscleRateListEnd=" + bhMuscleRateListEnd +
                ", bhMuscleRateListMin=" + bhMuscleRateListMin +
                ", bhMuscleRateListMax=" + bhMuscleRateListMax +
                ", bhVFALListStart=" + bhVFALListStart +
                ", bhVFALListEnd=" + bhVFALListEnd +
                ", bhVFALListMin=" + bhVFALListMin +
                ", bhVFALListStandard=" + bhVFALListStandard +
                ", bhVFALListMax=" + bhVFALListMax +
                ", bhBodyFatSubCutRateListStart=" + bhBodyFatSubCutRateListStart +
                ", bhBodyFatSubCutRateListEnd=" + bhBodyFatSubCutRateListEnd +
                ", bhBodyFatSubCutKgListStart=" + bhBodyFatSubCutKgListStart +
                ", bhBodyFatSubCutKgListEnd=" + bhBodyFatSubCutKgListEnd +
                ", bhBodyFatSubCutRateListMin=" + bhBodyFatSubCutRateListMin +
                ", bhBodyFatSubCutRateListMax=" + bhBodyFatSubCutRateListMax +
                ", bhBodyFatSubCutKgListMin=" + bhBodyFatSubCutKgListMin +
                ", bhBodyFatSubCutKgListMax=" + bhBodyFatSubCutKgListMax +
                ", bhBodyFatFreeMassKgListStart=" + bhBodyFatFreeMassKgListStart +
                ", bhBodyFatFreeMassKgListEnd=" + bhBodyFatFreeMassKgListEnd +
                ", bhBodyFatFreeMassKgListMin=" + bhBodyFatFreeMassKgListMin +
                ", bhBodyFatFreeMassKgListStandard=" + bhBodyFatFreeMassKgListStandard +
                ", bhBodyFatFreeMassKgListMax=" + bhBodyFatFreeMassKgListMax +
                ", bhMuscleStorageLevelListMin=" + bhMuscleStorageLevelListMin +
                ", bhMuscleStorageLevelListStandard=" + bhMuscleStorageLevelListStandard +
                ", bhMuscleStorageLevelListMax=" + bhMuscleStorageLevelListMax +
                ", bhBMRLevelListStart=" + bhBMRLevelListStart +
                ", bhBMRLevelListEnd=" + bhBMRLevelListEnd +
                ", bhBMRLevelListMin=" + bhBMRLevelListMin +
                ", bhBMRLevelListMax=" + bhBMRLevelListMax +
                ", bhMineralKgListStart=" + bhMineralKgListStart +
                ", bhMineralKgListEnd=" + bhMineralKgListEnd +
                ", bhMineralKgListMin=" + bhMineralKgListMin +
                ", bhMineralKgListMax=" + bhMineralKgListMax +
                ", bhCIListStart=" + bhCIListStart +
                ", bhCIListEnd=" + bhCIListEnd +
                ", bhCIListMin=" + bhCIListMin +
                ", bhCIListMax=" + bhCIListMax +
                ", bhHeartRateListStart=" + bhHeartRateListStart +
                ", bhHeartRateListEnd=" + bhHeartRateListEnd +
                ", bhHeartRateListMin=" + bhHeartRateListMin +
                ", bhHeartRateListMax=" + bhHeartRateListMax +
                ", result=" + result +
                '}';
    }
}
