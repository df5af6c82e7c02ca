/*
 * Public-field record of one reading: weight, its display text, unit, overload and stable flags,
 * user id and height. Nothing here checks the values, and toString prints all seven fields.
 */
package com.ss.bluetooth.data;

public class XsBabyTestInfo {

	/** 重量 */
	public double gram;
	/** 显示重量 */
	public String display;
	/** 单位 */
	public int unit;
	// 超重
	public boolean overload;
	// 可读可去
	public boolean stable;
	// 用户Id
	public int userId;
	
	public int height;

	@Override
	public String toString() {
		return "XsBabyTestInfo{" +
				"gram=" + gram +
				", display='" + display + '\'' +
				", unit=" + unit +
				", overload=" + overload +
				", stable=" + stable +
				", userId=" + userId +
				", height=" + height +
                '}';
	}


}
