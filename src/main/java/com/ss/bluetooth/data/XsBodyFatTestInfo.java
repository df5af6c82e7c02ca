/*
 * Holds one body-fat reading with weight, display text, unit, overload and stable flags, a time
 * difference, div, small, an algorithm type, a step value, and nested XsBodyInfo and
 * XsBodyStandarInfo results. Every field except userId is public, so the getters and setters are
 * optional and direct writes reach the same values. The state accessors again use the field
 * inherited from IData.
 */
package com.ss.bluetooth.data;

public class XsBodyFatTestInfo extends IData {

	// 体重
	public double gram;

	// 体重显示值
	public String display;
	// 重量单位
	public int unit;

	public boolean overload;
	// 可读可去
	public boolean stable;
	// 相对于上一条数据的时间差
	public int diffTime;
	public int div;
	public int small;
	/**
	 * The only private field, so userId can be reached only through getUserId and setUserId.
	 */
	private int userId;
	public int algType;// 算法类型
	public int step;// 体脂步骤
	public int onlyWeight;// 只显示体重
	public int pregnant;
	/** 体脂测试数据 */
 	public XsBodyInfo bodyInfo;
 	public XsBodyStandarInfo bodyStandard;

	public int getAlgType() {
		return algType;
	}

	public XsBodyInfo getBodyInfo() {
		return bodyInfo;
	}

	public XsBodyStandarInfo getBodyStandard() {
		return bodyStandard;
	}

	public int getDiffTime() {
		return diffTime;
	}

	public String getDisplay() {
		return display;
	}

	public int getDiv() {
		return div;
	}

	public double getGram() {
		return gram;
	}

	public int getOnlyWeight() {
		return onlyWeight;
	}

	public int getPregnant() {
		return pregnant;
	}

	public int getSmall() {
		return small;
	}

	public int getState() {
		return state;
	}

	public int getStep() {
		return step;
	}

	public int getUnit() {
		return unit;
	}

	public int getUserId() {
		return userId;
	}

	public boolean isOverload() {
		return overload;
	}

	public boolean isStable() {
		return stable;
	}

	public void setAlgType(int algType) {
		this.algType = algType;
	}

	public void setBodyInfo(XsBodyInfo bodyInfo) {
		this.bodyInfo = bodyInfo;
	}

	public void setBodyStandard(XsBodyStandarInfo bodyStandard) {
		this.bodyStandard = bodyStandard;
	}

	public void setDiffTime(int diffTime) {
		this.diffTime = diffTime;
	}

	public void setDisplay(String display) {
		this.display = display;
	}

	public void setDiv(int div) {
		this.div = div;
	}

	public void setGram(double gram) {
		this.gram = gram;
	}

	public void setOnlyWeight(int onlyWeight) {
		this.onlyWeight = onlyWeight;
	}

	public void setOverload(boolean overload) {
		this.overload = overload;
	}

	public void setPregnant(int pregnant) {
		this.pregnant = pregnant;
	}

	public void setSmall(int small) {
		this.small = small;
	}

	public void setStable(boolean stable) {
		this.stable = stable;
	}

	public void setState(int state) {
		this.state = state;
	}

	public void setStep(int step) {
		this.step = step;
	}

	public void setUnit(int unit) {
		this.unit = unit;
	}

	public void setUserId(int userId) {
		this.userId = userId;
	}

	/**
	 * Includes small, algType and step, but leaves out onlyWeight, pregnant and the inherited
	 * state.
	 */
	@Override
	public String toString() {

		return "XsBodyFatTestInfo{" +
				"gram=" + gram +
				", display='" + display + '\'' +
				", unit=" + unit +
				", overload=" + overload +
				", stable=" + stable +
				", diffTime=" + diffTime +
				", div=" + div +
				", small=" + small +
				", userId=" + userId +
				", algType=" + algType +
				", step=" + step +
				", bodyInfo=" + bodyInfo +
				", bodyStandard=" + bodyStandard +
				'}';
	}

}
