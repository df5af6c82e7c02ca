// Stand-in for Health Kit's Value (com.huawei.hms:health, not served here): one field's number.
package com.huawei.hms.hihealth.data;

public final class Value {
    private double value;

    public void setDoubleValue(double value) {
        this.value = value;
    }

    public void setIntValue(int value) {
        this.value = value;
    }

    public int asIntValue() {
        return (int) value;
    }

    public float asFloatValue() {
        return (float) value;
    }

    public double asDoubleValue() {
        return value;
    }

    @Override
    public String toString() {
        return String.valueOf(value);
    }
}
