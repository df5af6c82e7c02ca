/*
 * Flat public-field record of one body measurement's results. It holds integer encode and
 * resistance values with a heart rate, bh-prefixed float masses, rates and indices, integer scores
 * and levels, an algorithm version string and a long time. Nothing is computed here: callers fill
 * the fields directly, and toString prints every one of them.
 */
package com.ss.bluetooth.data;

public class XsBodyInfo {
	public int encode, encode100k;
	public int resistance, resistance100k, heartRate;
	public float bhIdealWeightKg, bhBMI, bhBodyFatKg, bhBodyFatFreeMassKg, bhBodyFatRate, bhWaterKg, bhWaterRate,
			bhBoneKg, bhBoneRate, bhMuscleKg, bhMuscleRate, bhSkeletalMuscleKg, bhSkeletalMuscleRate,
			bhBodyFatSubCutKg, bhBodyFatSubCutRate, bhProteinRate, bhProteinKg, bhVFAL, bhBMR, bhAMR, bhMineralKg;
	public float bhCI;
	/**
	 * Declares three float control amounts in one statement, each with its own trailing comment.
	 */
	public float bhBodyFatKgCon ,// 体脂控制量
	bhMuscleKgCon  , //肌肉控制量
    bhWeightKgCon; //体重控制量
	public int bhBodyScore, bhBodyAge, bhBodyType;// 身体评分 身体年龄 身体类型
	public int 	bhFattyLiverLevel , //脂肪肝级别
			 bhMuscleMassIndex,// 肌肉质量指数
			 bhMuscleScore,// 肌肉评分
			 bhFatBurningHeartRateLow ,//减脂心率区间
			 bhFatBurningHeartRateHigh;//减脂心率区间

    /**
     * A float, unlike the int scores and levels declared above it.
     */
    public  float  bhMuscleStorageLevel;//肌肉存储等级
	public String algVersion;
	public long time;

	@Override
	public String toString() {
		// The printing order differs from the declaration order. algVersion is wrapped in single
		// quotes, so a null version prints as 'null'. The empty string before bhMuscleScore adds
		// nothing to the output.
		return "XsBodyInfo{" + "bhBMI=" + bhBMI + ", bhBodyFatKg=" + bhBodyFatKg + ", bhBodyFatFreeMassKg="
				+ bhBodyFatFreeMassKg + ", bhBodyFatRate=" + bhBodyFatRate + ", bhWaterKg=" + bhWaterKg
				+ ", bhWaterRate=" + bhWaterRate + ", bhBoneKg=" + bhBoneKg + ", bhBoneRate=" + bhBoneRate
				+ ", bhMuscleKg=" + bhMuscleKg + ", bhMuscleRate=" + bhMuscleRate + ", bhSkeletalMuscleKg="
				+ bhSkeletalMuscleKg + ", bhSkeletalMuscleRate=" + bhSkeletalMuscleRate + ", bhBodyFatSubCutKg="
				+ bhBodyFatSubCutKg + ", bhBodyFatSubCutRate=" + bhBodyFatSubCutRate + ", bhProteinRate="
				+ bhProteinRate + ", bhProteinKg=" + bhProteinKg + ", bhVFAL=" + bhVFAL + ", bhBodyScore="
				+ bhBodyScore + ", bhBodyAge=" + bhBodyAge + ", bhBMR=" + bhBMR + ", bhAMR=" + bhAMR + ", bhBodyType="
				+ bhBodyType + ", bhMuscleStorageLevel=" + bhMuscleStorageLevel + ", bhMineralKg=" + bhMineralKg + ", bhCI=" + bhCI + ", bhFatBurningHeartRateLow=" + bhFatBurningHeartRateLow + ", bhFatBurningHeartRateHigh="
				+ bhFatBurningHeartRateHigh+ ", algVersion=" + '\'' + algVersion + '\'' + ", resistance=" + resistance + ", resistance100k="
				+ resistance100k + ", heartRate=" + heartRate + ", bhIdealWeightKg=" + bhIdealWeightKg + ", bhWeightKgCon=" +
				bhWeightKgCon + ", bhMuscleKgCon=" + bhMuscleKgCon + ", bhBodyFatKgCon=" + bhBodyFatKgCon  + ", time=" + time + ", encode="
				+ encode + ", bhFattyLiverLevel=" + bhFattyLiverLevel + ", bhMuscleMassIndex=" + bhMuscleMassIndex  +", bhMuscleScore=" +
				"" + bhMuscleScore   + ", encode100k=" + encode100k + '}';
	}
}
