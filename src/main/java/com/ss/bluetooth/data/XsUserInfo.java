/*
 * Mutable profile of one user: identifiers, body measurements, a unit choice and optional
 * algorithm, country and nickname settings. Each of the four non-empty constructors fills a
 * different subset of fields and leaves the rest at Java defaults. Getters and setters then read
 * or replace single fields. guest is never touched by any constructor, so it only changes through
 * setGuest.
 */
package com.ss.bluetooth.data;

public class XsUserInfo {
    private int userId;
    private int sex;
    private int age;
    private float height;
    private int activityLevel;
    private int unit;
    private float weight;
    private String algVersion;
    private int countryCode;
    /**
     * Starts at 0, and every constructor keeps that value because none of them assigns guest.
     */
    private int guest = 0;
    private String nickName;//昵称


    /**
     * Takes height and weight as int and widens them into the float fields, so 170 becomes 170.0f.
     * algVersion and nickName stay null, and countryCode stays 0.
     */
    public XsUserInfo(int userId, int sex, int age, int height, int activityLevel, int unit, int weight) {
        this.userId = userId;
        this.sex = sex;
        this.age = age;
        this.height = height;
        this.activityLevel = activityLevel;
        this.unit = unit;
        this.weight = weight;
    }

    /**
     * This is the only constructor that sets nickName.
     */
    public XsUserInfo(int userId, int sex, int age, float height, int activityLevel, int unit, float weight, String algVersion, int countryCode, String nickName) {
        this.userId = userId;
        this.sex = sex;
        this.age = age;
        this.height = height;
        this.activityLevel = activityLevel;
        this.unit = unit;
        this.weight = weight;
        this.algVersion = algVersion;
        this.countryCode = countryCode;
        this.nickName = nickName;
    }
    /**
     * Sets countryCode but leaves algVersion and nickName null.
     */
    public XsUserInfo(int userId, int sex, int age, float height, int activityLevel, int unit, float weight, int countryCode) {
        this.userId = userId;
        this.sex = sex;
        this.age = age;
        this.height = height;
        this.activityLevel = activityLevel;
        this.unit = unit;
        this.weight = weight;
        this.countryCode = countryCode;
    }
    /**
     * Same as the ten-argument form except that nickName stays null.
     */
    public XsUserInfo(int userId, int sex, int age, float height, int activityLevel, int unit, float weight, String algVersion, int countryCode) {
        this.userId = userId;
        this.sex = sex;
        this.age = age;
        this.height = height;
        this.activityLevel = activityLevel;
        this.unit = unit;
        this.weight = weight;
        this.algVersion = algVersion;
        this.countryCode = countryCode;
    }

    /**
     * Leaves every field at its default (0, 0.0f or null, with guest at 0) for callers that fill
     * the object through setters.
     */
    public XsUserInfo() {
    }

    public int getActivityLevel() {
        return activityLevel;
    }

    public int getAge() {
        return age;
    }

    public String getAlgVersion() {
        return algVersion;
    }

    public int getCountryCode() {
        return countryCode;
    }

    public int getGuest() {
        return guest;
    }

    public float getHeight() {
        return height;
    }

    /**
     * Reads the nickName field; the accessor pair is spelled getNickname/setNickname.
     */
    public String getNickname() {
        return nickName;
    }

    public int getSex() {
        return sex;
    }

    public int getUnit() {
        return unit;
    }

    public int getUserId() {
        return userId;
    }

    public float getWeight() {
        return weight;
    }

    public void setActivityLevel(int activityLevel) {
        this.activityLevel = activityLevel;
    }

    public void setAge(int age) {
        this.age = age;
    }

    public void setAlgVersion(String algVersion) {
        this.algVersion = algVersion;
    }

    public void setCountryCode(int countryCode) {
        this.countryCode = countryCode;
    }

    public void setGuest(int guest) {
        this.guest = guest;
    }

    public void setHeight(float height) {
        this.height = height;
    }

    public void setNickname(String nickname) {
        this.nickName = nickname;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    public void setUnit(int unit) {
        this.unit = unit;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public void setWeight(float weight) {
        this.weight = weight;
    }

    /**
     * Prints only userId, sex, age, height, activityLevel, unit, weight and nickName. Two users
     * who differ only in algVersion, countryCode or guest produce identical output.
     */
    @Override
    public String toString() {
        return "XsUserInfo{" +
                "userId=" + userId +
                ", sex=" + sex +
                ", age=" + age +
                ", height=" + height +
                ", activityLevel=" + activityLevel +
                ", unit=" + unit +
                ", weight=" + weight +
                ", nickName='" + nickName + '\'' +
                '}';
    }
}
