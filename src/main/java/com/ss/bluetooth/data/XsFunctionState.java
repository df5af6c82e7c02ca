/*
 * Holds nine on/off feature flags for a device (heart rate, baby, balance test, wake-up detection,
 * voice settings, pregnancy, standard weight-only, weight-only and pet) and turns them into JSON
 * for a uni-app page. The flags are filled all at once through the nine-argument constructor or
 * one at a time through setters. The no-argument constructor leaves every flag false.
 * toJsonForUniApp writes each flag under its field name, and toJsonForUniAppWrapped nests that
 * object under responseData beside a caller-given code.
 */
package com.ss.bluetooth.data;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 功能状态 页面要显示的通知
 */
public class XsFunctionState {
    /**
     * 是否有心率功能
     */
    private boolean heartRate;
    /**
     * 是否有婴儿功能
     */
    private boolean baby;
    /**
     * 是否有平衡能力测试功能
     */
    private boolean balance;

    /**
     * 是否有起床识别功能
     */
    private boolean wakeUp;

    /**
     * 是否语音设置功能
     */
    private boolean voiceSet;

    /**
     * 是否孕妇属性
     */
    private boolean pregnant;

    /**
     * 是否标准版（仅支持重量测量）
     */
    private boolean smallWeight;

    /**
     * 是否仅支持重量
     */
    private boolean onlyWeight;

    /**
     * 是否支持宠物
     */
    private boolean pet;

    /**
     * Arguments follow the field order. Because all nine are booleans, two swapped arguments still
     * compile, so call sites must keep this exact order.
     */
    public XsFunctionState(boolean heartRate, boolean baby, boolean balance, boolean wakeUp, boolean voiceSet, boolean pregnant,boolean smallWeight,boolean onlyWeight,boolean pet) {
        this.heartRate = heartRate;
        this.baby = baby;
        this.balance = balance;
        this.wakeUp = wakeUp;
        this.voiceSet = voiceSet;
        this.pregnant = pregnant;
        this.smallWeight = smallWeight;
        this.onlyWeight = onlyWeight;
        this.pet = pet;
    }

    public XsFunctionState() {
    }

    public boolean isHeartRate() {
        return heartRate;
    }

    public void setHeartRate(boolean heartRate) {
        this.heartRate = heartRate;
    }

    public boolean isBaby() {
        return baby;
    }

    public void setBaby(boolean baby) {
        this.baby = baby;
    }

    public boolean isBalance() {
        return balance;
    }

    public void setBalance(boolean balance) {
        this.balance = balance;
    }

    public boolean isWakeUp() {
        return wakeUp;
    }

    public void setWakeUp(boolean wakeUp) {
        this.wakeUp = wakeUp;
    }

    public boolean isVoiceSet() {
        return voiceSet;
    }

    public void setVoiceSet(boolean voiceSet) {
        this.voiceSet = voiceSet;
    }

    public boolean isPregnant() {
        return pregnant;
    }

    public void setPregnant(boolean pregnant) {
        this.pregnant = pregnant;
    }

    public boolean isSmallWeight() {
        return smallWeight;
    }

    public void setSmallWeight(boolean smallWeight) {
        this.smallWeight = smallWeight;
    }

    public boolean isOnlyWeight() {
        return onlyWeight;
    }

    public void setOnlyWeight(boolean onlyWeight) {
        this.onlyWeight = onlyWeight;
    }

    public boolean isPet() {
        return pet;
    }

    public void setPet(boolean pet) {
        this.pet = pet;
    }

    /**
     * Writes the integers 1 and 0 rather than JSON booleans, so a reader gets numbers, and all
     * nine keys are always present. Example: heartRate true and baby false give "heartRate": 1 and
     * "baby": 0.
     */
    public JSONObject toJsonForUniApp() throws JSONException {
        JSONObject obj = new JSONObject();
        obj.put("heartRate", heartRate ? 1 : 0);
        obj.put("baby", baby ? 1 : 0);
        obj.put("balance", balance ? 1 : 0);
        obj.put("wakeUp", wakeUp ? 1 : 0);
        obj.put("voiceSet", voiceSet ? 1 : 0);
        obj.put("pregnant", pregnant ? 1 : 0);
        obj.put("smallWeight", smallWeight ? 1 : 0);
        obj.put("onlyWeight", onlyWeight ? 1 : 0);
        obj.put("pet", pet ? 1 : 0);
        return obj;
    }

    /**
     * A new outer object is built on each call; for example, code 5 gives {"code": 5,
     * "responseData": {...the nine flags...}}. A JSONException from either level passes to the
     * caller.
     */
    public JSONObject toJsonForUniAppWrapped(int code) throws JSONException {
        JSONObject ret = new JSONObject();
        ret.put("code", code);
        ret.put("responseData", toJsonForUniApp());
        return ret;
    }
}
