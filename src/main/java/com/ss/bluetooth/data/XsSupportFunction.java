/*
 * Holds nineteen independent yes/no capability flags in one mutable value object. The only
 * constructor takes every flag by position. After that, each flag can be read through its
 * is-accessor or replaced through its setter, and toString prints them all in declaration order.
 * No method compares or combines flags, so any mix of true and false values is accepted.
 */
package com.ss.bluetooth.data;

/**
 * There is no no-argument constructor, so an instance can only be built with every flag supplied.
 * Adding a flag means updating the field list, the constructor, one getter, one setter and
 * toString together.
 */
public class XsSupportFunction {
    /**
     * The four unit_ flags are stored independently. Nothing here prevents several of them, or
     * none, from being true, so readers must decide how to treat such combinations.
     */
    private boolean unit_jin;
    private boolean unit_st;
    private boolean unit_lb;
    private boolean unit_kg;
    private boolean balance;
    private boolean heartrate;
    private boolean baby;
    private boolean pregnant;
    private boolean ota;


    private boolean power;
    /**
     * supportheart is a separate field from heartrate, and setting one leaves the other unchanged.
     */
    private boolean supportheart;
    private boolean wakeup;
    private boolean voiceset;//声音设置
    private boolean smallweight;
    private boolean onlyweight;
    private boolean pet;//支持宠物
    private boolean func_seven;//是否支持第七项
    private boolean func_target;//实时目标
    private boolean sync_rem;

    /**
     * All nineteen parameters are booleans taken by position, in the same order as the fields and
     * toString. Swapping two arguments compiles silently and stores the values under the wrong
     * flags. For example, the fifth argument lands in balance and the ninth in ota.
     */
    public XsSupportFunction(boolean unit_jin, boolean unit_st, boolean unit_lb, boolean unit_kg, boolean balance, boolean heartrate, boolean baby, boolean pregnant, boolean ota, boolean power, boolean supportheart, boolean wakeup, boolean voiceset, boolean smallweight, boolean onlyweight, boolean pet, boolean func_seven, boolean func_target, boolean sync_rem) {
        this.unit_jin = unit_jin;
        this.unit_st = unit_st;
        this.unit_lb = unit_lb;
        this.unit_kg = unit_kg;
        this.balance = balance;
        this.heartrate = heartrate;
        this.baby = baby;
        this.pregnant = pregnant;
        this.ota = ota;
        this.power = power;
        this.supportheart = supportheart;
        this.wakeup = wakeup;
        this.voiceset = voiceset;
        this.smallweight = smallweight;
        this.onlyweight = onlyweight;
        this.pet = pet;
        this.func_seven = func_seven;
        this.func_target = func_target;
        this.sync_rem = sync_rem;
    }

    public boolean isBaby() {
        return baby;
    }

    public boolean isBalance() {
        return balance;
    }

    public boolean isFunc_seven() {
        return func_seven;
    }

    public boolean isFunc_target() {
        return func_target;
    }

    public boolean isHeartrate() {
        return heartrate;
    }

    public boolean isOnlyweight() {
        return onlyweight;
    }

    public boolean isOta() {
        return ota;
    }

    public boolean isPet() {
        return pet;
    }

    public boolean isPower() {
        return power;
    }

    public boolean isPregnant() {
        return pregnant;
    }

    public boolean isSmallweight() {
        return smallweight;
    }

    public boolean isSupportheart() {
        return supportheart;
    }

    public boolean isSync_rem() {
        return sync_rem;
    }

    public boolean isUnit_jin() {
        return unit_jin;
    }

    public boolean isUnit_kg() {
        return unit_kg;
    }

    public boolean isUnit_lb() {
        return unit_lb;
    }

    public boolean isUnit_st() {
        return unit_st;
    }

    public boolean isVoiceset() {
        return voiceset;
    }

    public boolean isWakeup() {
        return wakeup;
    }

    /**
     * Each setter overwrites exactly one field. Because instances are mutable, a change made here
     * is seen by every holder of the same object.
     */
    public void setBaby(boolean baby) {
        this.baby = baby;
    }

    public void setBalance(boolean balance) {
        this.balance = balance;
    }

    public void setFunc_seven(boolean func_seven) {
        this.func_seven = func_seven;
    }

    public void setFunc_target(boolean func_target) {
        this.func_target = func_target;
    }

    public void setHeartrate(boolean heartrate) {
        this.heartrate = heartrate;
    }

    public void setOnlyweight(boolean onlyweight) {
        this.onlyweight = onlyweight;
    }

    public void setOta(boolean ota) {
        this.ota = ota;
    }

    public void setPet(boolean pet) {
        this.pet = pet;
    }

    public void setPower(boolean power) {
        this.power = power;
    }

    public void setPregnant(boolean pregnant) {
        this.pregnant = pregnant;
    }

    public void setSmallweight(boolean smallweight) {
        this.smallweight = smallweight;
    }

    public void setSupportheart(boolean supportheart) {
        this.supportheart = supportheart;
    }

    public void setSync_rem(boolean sync_rem) {
        this.sync_rem = sync_rem;
    }

    public void setUnit_jin(boolean unit_jin) {
        this.unit_jin = unit_jin;
    }

    public void setUnit_kg(boolean unit_kg) {
        this.unit_kg = unit_kg;
    }

    public void setUnit_lb(boolean unit_lb) {
        this.unit_lb = unit_lb;
    }

    public void setUnit_st(boolean unit_st) {
        this.unit_st = unit_st;
    }

    public void setVoiceset(boolean voiceset) {
        this.voiceset = voiceset;
    }

    public void setWakeup(boolean wakeup) {
        this.wakeup = wakeup;
    }

    /**
     * Concatenates all nineteen flags as name=value pairs in constructor order, for example
     * XsSupportFunction{unit_jin=false, unit_st=true, ...}.
     */
    @Override
    public String toString() {
        return "XsSupportFunction{" +
                "unit_jin=" + unit_jin +
                ", unit_st=" + unit_st +
                ", unit_lb=" + unit_lb +
                ", unit_kg=" + unit_kg +
                ", balance=" + balance +
                ", heartrate=" + heartrate +
                ", baby=" + baby +
                ", pregnant=" + pregnant +
                ", ota=" + ota +
                ", power=" + power +
                ", supportheart=" + supportheart +
                ", wakeup=" + wakeup +
                ", voiceset=" + voiceset +
                ", smallweight=" + smallweight +
                ", onlyweight=" + onlyweight +
                ", pet=" + pet +
                ", func_seven=" + func_seven +
                ", func_target=" + func_target +
                ", sync_rem=" + sync_rem +
                '}';
    }
}
