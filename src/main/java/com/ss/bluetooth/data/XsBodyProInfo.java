/*
 * Holds one body-composition measurement as a bag of public, mutable fields that a caller fills in
 * and reads directly, with no logic apart from toString. Each value is independent: nothing here
 * derives a rate from its kilogram partner, checks a range, or keeps per-segment values consistent
 * with totals. Numeric fields start at 0 and the String fields at null until assigned, so a zero
 * can mean either a real result or a value that was never set.
 */
package com.ss.bluetooth.data;

/**
 * There is no explicit constructor, so a new instance has every float at 0.0f and every int at 0;
 * callers assign each field they need afterwards. The fields are neither volatile nor guarded, so
 * the class gives no visibility guarantee across threads.
 */
public class XsBodyProInfo {
    /**
     * Mass and rate values come in pairs such as water kg and water rate, but each is a separate
     * field, so writing one leaves the other unchanged and the two can disagree.
     */
    public float bhWaterKg;//身体水分
    public float bhWaterRate;//身体水分率
    public float bhMineralKg;//矿物质
    public float bhMineralRate;//矿物质率
    public float bhBoneKg;//骨量
    public float bhBoneRate;//骨量率
    public float bhBodyFatKg;//脂肪量
    public float bhProteinKg;//蛋白质kg
    public float bhProteinRate;//蛋白质率
    public float bhBodyFatFreeMassKg;//去脂体重
    public float bhMuscleRate;//肌肉率
    public float bhMuscleKg;//肌肉kg
    public float bhSkeletalMuscleKg;//骨骼肌量
    public float bhSkeletalMuscleRate;//骨骼肌率
    public float bhWaterECWKg;//细胞外液重
    public float bhWaterICWKg;//细胞内液重
    public float bhCellMassKg;//细胞量
    public float bhBodyFatSubCutKg;//皮下脂肪量kg
    public float bhBodyFatSubCutRate;//皮下脂肪率

    /**
     * This group is declared int, so a float result assigned here needs an explicit cast that
     * truncates toward zero, e.g. (int) 1534.8f stores 1534.
     */
    public int bhBodyType;//体型
    public int bhBMR;//基础代谢率,基础能量代谢
    public int bhAMR;//活动代谢率
    public int bhDCI;//每日摄取卡路里,每日热量摄入量
    public int bhBodyScore;//身体得分率,身体得分
    public int bhBodyAge;//身体年龄
    public int bhVFAL;//内脏脂肪等级
    /**
     * These four sit among the int fields but are float, so they keep fractions.
     */
    public float bhBMI;//BMI
    public float bhBodyFatRate;//脂肪率
    public float bhWHR;
    public int bhObesity;//算出的肥胖程度,肥胖度
    public float bhIdealWeightKg;//标准体重

    /**
     * From here on the values split the body into trunk and four limbs; nothing checks that the
     * segment kg values add up to whole-body totals such as bhBodyFatKg.
     */
    public float bhWeightKgCon;//身体平衡 -体重
    public float bhMuscleKgCon;//身体平衡 -肌肉量
    public float bhBodyFatKgCon;//身体平衡 -脂肪量
    public float bhBodyFatKgTrunk;//躯干脂肪kg
    public float bhBodyFatKgLeftLeg;//左腿脂肪kg
    public float bhBodyFatKgRightLeg;//右腿脂肪kg
    public float bhBodyFatKgLeftArm;//左臂脂肪kg
    public float bhBodyFatKgRightArm;//右臂脂肪kg
    public float bhBodyFatRateTrunk;//脂肪率躯干
    public float bhBodyFatRateLeftLeg;//脂肪率左腿
    public float bhBodyFatRateRightLeg;//脂肪率右腿
    public float bhBodyFatRateLeftArm;//脂肪率左臂
    public float bhBodyFatRateRightArm;//脂肪率右臂
    public float bhMuscleKgTrunk;//躯干肌肉kg
    public float bhMuscleKgLeftLeg;//左腿肌肉kg
    public float bhMuscleKgRightLeg;//右腿肌肉kg
    public float bhMuscleKgLeftArm;//左臂肌肉kg
    public float bhMuscleKgRightArm;//右臂肌肉kg
    public float bhBodyFatTrunkStandardRatio;//躯干脂肪标准比率
    public float bhBodyFatLeftLegStandardRatio;//左侧下肢脂肪标准比率
    public float bhBodyFatRightLegStandardRatio;//右侧下肢脂肪标准比率
    public float bhBodyFatLeftArmStandardRatio;//左侧上肢脂肪标准比率
    public float bhBodyFatRightArmStandardRatio;//右侧上肢脂肪标准比率
    public float bhMuscleTrunkStandardRatio;//躯干肌肉标准比率
    public float bhMuscleLeftLegStandardRatio;//左侧下肢肌肉标准比率
    public float bhMuscleRightLegStandardRatio;//右侧下肢肌肉标准比率
    public float bhMuscleLeftArmStandardRatio;//左侧上肢肌肉标准比率
    public float bhMuscleRightArmStandardRatio;//右侧上肢肌肉标准比率
    public float bhSMI;//SMI值
    public float bhMuscleStorageLevel;//肌肉储存水平

    /**
     * algVersion, resistance and resistanceOrg are the only reference-typed fields, so they are
     * the only ones that can be null.
     */
    public String algVersion;//算法版本
    public int algType;//算法类型
    /**
     * Impedance is kept as text, so this class neither parses nor validates it; any numeric use
     * needs parsing by the reader.
     */
    public String resistance;//当前步骤阻抗值
    public String resistanceOrg;//当前步骤原始阻抗值
    public int heartRate;//平均心率,心率
    public float bhCI;//转向点率,韧度等级
    /**
     * The low and high bounds are separate ints with no check that low is not above high.
     */
    public int bhFatBurningHeartRateLow;
    public int bhFatBurningHeartRateHigh;
    public int bhFattyLiverLevel;
    /**
     * The circumference fields, like all others, are never computed here; they hold whatever the
     * filler stores, and 0 otherwise.
     */
    public float bhChestCircumference;//胸围
    public float bhWaistCircumference;//腰围
    public float bhRightArmCircumference;//右臂围
    public float bhLeftArmCircumference;//左臂围
    public float bhRightThighCircumference;//右大腿
    public float bhLeftThighCircumference;//左大腿
    public float bhNeckCircumference;//脖子
    public float bhHipCircumference;//臀围

    /**
     * Builds one line of name=value pairs by string concatenation, with floats printed through
     * Java's default float-to-string conversion, e.g. 0.0 for an unset value. The order follows
     * declaration except that bhMineralRate comes first, ahead of bhWaterKg.
     */
    @Override
    public String toString() {
        // String fields are wrapped in single quotes by appending the char '\'', and a null one
        // prints as 'null'. A newly added field does not appear until its own pair is added here.
        return "XsBodyProInfo{" +
                "bhMineralRate=" + bhMineralRate +
                ", bhWaterKg=" + bhWaterKg +
                ", bhWaterRate=" + bhWaterRate +
                ", bhMineralKg=" + bhMineralKg +
                ", bhBoneKg=" + bhBoneKg +
                ", bhBoneRate=" + bhBoneRate +
                ", bhBodyFatKg=" + bhBodyFatKg +
                ", bhProteinKg=" + bhProteinKg +
                ", bhProteinRate=" + bhProteinRate +
                ", bhBodyFatFreeMassKg=" + bhBodyFatFreeMassKg +
                ", bhMuscleRate=" + bhMuscleRate +
                ", bhMuscleKg=" + bhMuscleKg +
                ", bhSkeletalMuscleKg=" + bhSkeletalMuscleKg +
                ", bhSkeletalMuscleRate=" + bhSkeletalMuscleRate +
                ", bhWaterECWKg=" + bhWaterECWKg +
                ", bhWaterICWKg=" + bhWaterICWKg +
                ", bhCellMassKg=" + bhCellMassKg +
                ", bhBodyFatSubCutKg=" + bhBodyFatSubCutKg +
                ", bhBodyFatSubCutRate=" + bhBodyFatSubCutRate +
                ", bhBodyType=" + bhBodyType +
                ", bhBMR=" + bhBMR +
                ", bhAMR=" + bhAMR +
                ", bhDCI=" + bhDCI +
                ", bhBodyScore=" + bhBodyScore +
                ", bhBodyAge=" + bhBodyAge +
                ", bhVFAL=" + bhVFAL +
                ", bhBMI=" + bhBMI +
                ", bhBodyFatRate=" + bhBodyFatRate +
                ", bhWHR=" + bhWHR +
                ", bhObesity=" + bhObesity +
                ", bhIdealWeightKg=" + bhIdealWeightKg +
                ", bhWeightKgCon=" + bhWeightKgCon +
                ", bhMuscleKgCon=" + bhMuscleKgCon +
                ", bhBodyFatKgCon=" + bhBodyFatKgCon +
                ", bhBodyFatKgTrunk=" + bhBodyFatKgTrunk +
                ", bhBodyFatKgLeftLeg=" + bhBodyFatKgLeftLeg +
                ", bhBodyFatKgRightLeg=" + bhBodyFatKgRightLeg +
                ", bhBodyFatKgLeftArm=" + bhBodyFatKgLeftArm +
                ", bhBodyFatKgRightArm=" + bhBodyFatKgRightArm +
                ", bhBodyFatRateTrunk=" + bhBodyFatRateTrunk +
                ", bhBodyFatRateLeftLeg=" + bhBodyFatRateLeftLeg +
                ", bhBodyFatRateRightLeg=" + bhBodyFatRateRightLeg +
                ", bhBodyFatRateLeftArm=" + bhBodyFatRateLeftArm +
                ", bhBodyFatRateRightArm=" + bhBodyFatRateRightArm +
                ", bhMuscleKgTrunk=" + bhMuscleKgTrunk +
                ", bhMuscleKgLeftLeg=" + bhMuscleKgLeftLeg +
                ", bhMuscleKgRightLeg=" + bhMuscleKgRightLeg +
                ", bhMuscleKgLeftArm=" + bhMuscleKgLeftArm +
                ", bhMuscleKgRightArm=" + bhMuscleKgRightArm +
                ", bhBodyFatTrunkStandardRatio=" + bhBodyFatTrunkStandardRatio +
                ", bhBodyFatLeftLegStandardRatio=" + bhBodyFatLeftLegStandardRatio +
                ", bhBodyFatRightLegStandardRatio=" + bhBodyFatRightLegStandardRatio +
                ", bhBodyFatLeftArmStandardRatio=" + bhBodyFatLeftArmStandardRatio +
                ", bhBodyFatRightArmStandardRatio=" + bhBodyFatRightArmStandardRatio +
                ", bhMuscleTrunkStandardRatio=" + bhMuscleTrunkStandardRatio +
                ", bhMuscleLeftLegStandardRatio=" + bhMuscleLeftLegStandardRatio +
                ", bhMuscleRightLegStandardRatio=" + bhMuscleRightLegStandardRatio +
                ", bhMuscleLeftArmStandardRatio=" + bhMuscleLeftArmStandardRatio +
                ", bhMuscleRightArmStandardRatio=" + bhMuscleRightArmStandardRatio +
                ", bhSMI=" + bhSMI +
                ", bhMuscleStorageLevel=" + bhMuscleStorageLevel +
                ", algVersion='" + algVersion + '\'' +
                ", algType=" + algType +
                ", resistance='" + resistance + '\'' +
                ", resistanceOrg='" + resistanceOrg + '\'' +
                ", heartRate=" + heartRate +
                ", bhCI=" + bhCI +
                ", bhFatBurningHeartRateLow=" + bhFatBurningHeartRateLow +
                ", bhFatBurningHeartRateHigh=" + bhFatBurningHeartRateHigh +
                ", bhFattyLiverLevel=" + bhFattyLiverLevel +
                ", bhChestCircumference=" + bhChestCircumference +
                ", bhWaistCircumference=" + bhWaistCircumference +
                ", bhRightArmCircumference=" + bhRightArmCircumference +
                ", bhLeftArmCircumference=" + bhLeftArmCircumference +
                ", bhRightThighCircumference=" + bhRightThighCircumference +
                ", bhLeftThighCircumference=" + bhLeftThighCircumference +
                ", bhNeckCircumference=" + bhNeckCircumference +
                ", bhHipCircumference=" + bhHipCircumference +
                '}';
    }
}
