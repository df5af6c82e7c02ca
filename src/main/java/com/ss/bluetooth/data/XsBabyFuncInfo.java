/*
 * Plain holder of eight public feature flags, set together through the constructor and open to
 * direct reads and writes afterwards; toString prints every flag by name.
 */
package com.ss.bluetooth.data;

public class XsBabyFuncInfo {

	public boolean adult, autoLock, syncData, user, height, history, unit, syncTime;

	/**
	 * Parameters follow the field declaration order. Swapping two booleans at a call site still
	 * compiles and silently sets the wrong flags.
	 */
	public XsBabyFuncInfo(boolean adult, boolean autoLock, boolean syncData, boolean user, boolean height,
			boolean history, boolean unit, boolean syncTime) {
		super();
		this.adult = adult;
		this.autoLock = autoLock;
		this.syncData = syncData;
		this.user = user;
		this.height = height;
		this.history = history;
		this.unit = unit;
		this.syncTime = syncTime;
	}

	@Override
	public String toString() {

        return "XsBabyFuncInfo{" +
                "adult=" + adult +
                ", autoLock=" + autoLock +
                ", syncData=" + syncData +
                ", user=" + user +
                ", height=" + height +
                ", history=" + history +
                ", unit=" + unit +
                ", syncTime=" + syncTime +
                '}';
	}

}
