/*
 * Holds one body-fat reading: weight with display text, unit, overload and stable flags, a time
 * difference and timestamp, user id, mapping and div values, and two nested results of type
 * XsBodyProInfo and XsBodyProStandarInfo. Most fields are private behind getters and setters.
 * onlyWeight, algType and pregnant are public as well, so a direct write and a setter change the
 * same value. The state accessors work on a field inherited from IData, since this class declares
 * none.
 */
package com.ss.bluetooth.data;

public class XsBodyFatProTestInfo extends IData {

	// 体重
	private double gram = 0.0;
	// 只显示体重
	public int onlyWeight;

	// 体重显示值
	private String display;
	// 重量单位
	private int unit;

	private boolean overload;
	// 可读可去
	private boolean stable;
	// 相对于上一条数据的时间差
	private int diffTime;
	
	private int userId;
	
	// 时间戳
	private double timestamp ;

	private int mapping;
	private int div;

	/**
	 * Both nested results stay null until their setters run. toString concatenates them, so an
	 * unset one prints as null rather than throwing.
	 */
	private XsBodyProInfo bodyInfo;
	private XsBodyProStandarInfo bodyStandard;
	
	// 算法类型
	public int algType;
	
	public int pregnant;
	private int small;
	
    public int getAlgType() {
        return algType;
    }

    public XsBodyProInfo getBodyInfo() {
        return bodyInfo;
    }

    public XsBodyProStandarInfo getBodyStandard() {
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

    public int getMapping() {
        return mapping;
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

    /**
     * state is not declared in this class, so this getter and setState read and write the field
     * inherited from IData.
     */
    public int getState() {
        return state;
    }

    public double getTimestamp() {
        return timestamp;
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

    public void setBodyInfo(XsBodyProInfo bodyInfo) {
        this.bodyInfo = bodyInfo;
    }

    public void setBodyStandard(XsBodyProStandarInfo bodyStandard) {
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

    public void setMapping(int mapping) {
        this.mapping = mapping;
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

    public void setTimestamp(double timestamp) {
        this.timestamp = timestamp;
    }

    public void setUnit(int unit) {
        this.unit = unit;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    /**
     * Prints state, mapping, div and both nested results. It leaves out onlyWeight, algType,
     * pregnant and small, so those values never appear in log output built from this method.
     */
    @Override
	public String toString() {

        return "XsBodyFatProTestInfo{" +
                "gram=" + gram +
                ", display='" + display + '\'' +
                ", unit=" + unit +
                ", overload=" + overload +
                ", stable=" + stable +
                ", diffTime=" + diffTime +
                ", userId=" + userId +
                ", timestamp=" + timestamp +
                ", mapping=" + mapping +
                ", div=" + div +
                ", bodyInfo=" + bodyInfo +
                ", bodyStandard=" + bodyStandard +
                ", state=" + state +
                '}';
	}

}
