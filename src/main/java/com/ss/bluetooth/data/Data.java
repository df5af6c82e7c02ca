/*
 * Holds a memory snapshot shaped like the JSON sample above. It has a list of body-composition
 * results, a time value, a list of user profiles and a list of timestamps. Access is through plain
 * getters and setters with no checks or copying.
 */
package com.ss.bluetooth.data;

import java.util.List;

public class Data {
    /**
     * {"memory":[{"bodyInfo":{"bhAMR":1327,"bhBMI":17,"bhBMR":1559,"bhBodyAge":95,"bhBodyFatFreeMassKg":20.5,"bhBodyFatKg":3.9,"bhBodyFatRate":16.0,"bhBodyScore":28,"bhBodyType":9,"bhBoneKg":5.0,"bhBoneRate":5.0,"bhCellMassKg":21.5,"bhDCI":1599,"bhIdealWeightKg":41.7,"bhMineralKg":1.9,"bhMineralRate":7.8,"bhMuscleKg":17.1,"bhMuscleRate":71.7,"bhProteinKg":3.7,"bhProteinRate":15.6,"bhSMI":3.3,"bhSkeletalMuscleKg":12.3,"bhSkeletalMuscleRate":51.5,"bhVFAL":15,"bhWaterICWKg":14.2,"bhWaterKg":17.4,"bhWaterRate":73.0,"bhWeightKg":23.9,"state":0},"display":"",
     * "gram":23.9,
     * "infoMemory":[{"age":10,"gender":1,"height":130,"id":1,"local":"C","tag":1,"weight":41.7}],
     * "time":429818976,
     * "timeMemory":[1575944404,1574776723,1574660935,1574609636,1574610110]}
     *
     */

    private List<XsBodyProInfo> memory;
    /**
     * Stored as an int, while the timeMemory entries are Long; the sample time 429818976 fits
     * within int range.
     */
    private int time;
    private List<XsUserInfo> infoMemory;
    /**
     * The entries are boxed Longs, so one can be null, and unboxing a null entry throws
     * NullPointerException.
     */
    private List<Long> timeMemory;

    /**
     * Returns the stored list itself, so a caller that modifies it changes this object too.
     */
    public List<XsBodyProInfo> getMemory() {
        return memory;
    }

    public int getTime() {
        return time;
    }

    public void setTime(int time) {
        this.time = time;
    }

    public void setMemory(List<XsBodyProInfo> memory) {
        this.memory = memory;
    }

    public List<XsUserInfo> getInfoMemory() {
        return infoMemory;
    }

    public void setInfoMemory(List<XsUserInfo> infoMemory) {
        this.infoMemory = infoMemory;
    }

    public List<Long> getTimeMemory() {
        return timeMemory;
    }

    public void setTimeMemory(List<Long> timeMemory) {
        this.timeMemory = timeMemory;
    }
}
