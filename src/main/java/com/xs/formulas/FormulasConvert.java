/*
 * Converts between untyped HashMaps and com.example.jnipack objects in both directions. For
 * incoming maps, getUserInfo and getAlgType read each value through toString and then parse it, so
 * a number may arrive either as a string or as a boxed number. The outgoing methods copy fields of
 * a standard, result or InfoStandard object into a new HashMap. Each key is identical to its field
 * name, so callers must read the map with exactly those names. The class keeps no state, and each
 * call builds a fresh object or map.
 */
package com.xs.formulas;

import com.example.jnipack.AlgType;
import com.example.jnipack.FourElectrodeResult;
import com.example.jnipack.FourElectrodeStandard;
import com.example.jnipack.Info;
import com.example.jnipack.InfoStandard;

import java.util.HashMap;

public class FormulasConvert {

    //FourElectrodeStandard对象转为HashMap
    public static HashMap getStandardFourData(FourElectrodeStandard data) {
        // Some metrics get a Standard entry besides Min and Max, while others get only Min and
        // Max, so looking up an absent Standard key such as bhWaterRateListStandard returns null.
        HashMap<String, Object> map = new HashMap<>();

        map.put("bhBMIListMin", data.bhBMIListMin);
        map.put("bhBMIListStandard", data.bhBMIListStandard);
        map.put("bhBMIListMax", data.bhBMIListMax);

        map.put("bhWeightKgListMin", data.bhWeightKgListMin);
        map.put("bhWeightKgListStandard", data.bhWeightKgListStandard);
        map.put("bhWeightKgListMax", data.bhWeightKgListMax);

        map.put("bhBodyFatRateListMin", data.bhBodyFatRateListMin);
        map.put("bhBodyFatRateListStandard", data.bhBodyFatRateListStandard);
        map.put("bhBodyFatRateListMax", data.bhBodyFatRateListMax);

        map.put("bhWaterRateListMin", data.bhWaterRateListMin);
        map.put("bhWaterRateListMax", data.bhWaterRateListMax);

        map.put("bhSkeletalMuscleRateListMin", data.bhSkeletalMuscleRateListMin);
        map.put("bhSkeletalMuscleRateListMax", data.bhSkeletalMuscleRateListMax);

        map.put("bhBoneRateListMin", data.bhBoneRateListMin);
        map.put("bhBoneRateListMax", data.bhBoneRateListMax);

        map.put("bhProteinRateListMin", data.bhProteinRateListMin);
        map.put("bhProteinRateListMax", data.bhProteinRateListMax);

        map.put("bhMuscleRateListMin", data.bhMuscleRateListMin);
        map.put("bhMuscleRateListMax", data.bhMuscleRateListMax);

        map.put("bhVFALListMin", data.bhVFALListMin);
        map.put("bhVFALListStandard", data.bhVFALListStandard);
        map.put("bhVFALListMax", data.bhVFALListMax);

        map.put("bhBodyFatSubCutRateListMin", data.bhBodyFatSubCutRateListMin);
        map.put("bhBodyFatSubCutRateListMax", data.bhBodyFatSubCutRateListMax);

        map.put("bhBodyFatSubCutKgListMin", data.bhBodyFatSubCutKgListMin);
        map.put("bhBodyFatSubCutKgListMax", data.bhBodyFatSubCutKgListMax);

        map.put("bhBodyFatFreeMassKgListMin", data.bhBodyFatFreeMassKgListMin);
        map.put("bhBodyFatFreeMassKgListStandard", data.bhBodyFatFreeMassKgListStandard);
        map.put("bhBodyFatFreeMassKgListMax", data.bhBodyFatFreeMassKgListMax);

        map.put("bhMuscleStorageLevelListMin", data.bhMuscleStorageLevelListMin);
        map.put("bhMuscleStorageLevelListStandard", data.bhMuscleStorageLevelListStandard);
        map.put("bhMuscleStorageLevelListMax", data.bhMuscleStorageLevelListMax);

        map.put("bhBMRLevelListMin", data.bhBMRLevelListMin);
        map.put("bhBMRLevelListMax", data.bhBMRLevelListMax);

        map.put("bhMineralKgListMin", data.bhMineralKgListMin);
        map.put("bhMineralKgListMax", data.bhMineralKgListMax);

        map.put("bhCIListMin", data.bhCIListMin);
        map.put("bhCIListMax", data.bhCIListMax);

        map.put("bhHeartRateListMin", data.bhHeartRateListMin);
        map.put("bhHeartRateListMax", data.bhHeartRateListMax);

        return map;

    }

    //HashMap转为算法类型
    public static AlgType getAlgType(HashMap map) {
        //算法类型
        int algType = Integer.parseInt(map.get("algType").toString());
        // Both keys are required. If algType or algVersion is absent, map.get returns null and
        // toString throws a NullPointerException. An algType such as "2.0" makes Integer.parseInt
        // throw a NumberFormatException.
        String algVersion = map.get("algVersion").toString();

        // A new AlgType is built on every call, and its type holds the parsed integer, so either
        // "3" or 3 becomes 3.
        AlgType type = new AlgType();
        type.type = algType;
        type.algVersion = algVersion;
        return type;
    }

    //FourElectrodeResult对象转为HashMap
    public static HashMap getResultFourData(FourElectrodeResult data) {
        // Produces a flat map of the result: the body-composition metrics under their field names,
        // with algVersion and result stored beside them.
        HashMap<String, Object> map = new HashMap<>();

        map.put("bhBMI", data.bhBMI);
        map.put("bhBodyFatKg", data.bhBodyFatKg);
        map.put("bhBodyFatFreeMassKg", data.bhBodyFatFreeMassKg);
        map.put("bhBodyFatRate", data.bhBodyFatRate);
        map.put("bhWaterKg", data.bhWaterKg);
        map.put("bhWaterRate", data.bhWaterRate);
        map.put("bhBoneKg", data.bhBoneKg);
        map.put("bhBoneRate", data.bhBoneRate);
        map.put("bhMuscleKg", data.bhMuscleKg);
        map.put("bhMuscleRate", data.bhMuscleRate);
        map.put("bhSkeletalMuscleKg", data.bhSkeletalMuscleKg);
        map.put("bhSkeletalMuscleRate", data.bhSkeletalMuscleRate);
        map.put("bhBodyFatSubCutKg", data.bhBodyFatSubCutKg);
        map.put("bhBodyFatSubCutRate", data.bhBodyFatSubCutRate);
        map.put("bhProteinRate", data.bhProteinRate);
        map.put("bhProteinKg", data.bhProteinKg);
        map.put("bhVFAL", data.bhVFAL);
        map.put("bhBodyScore", data.bhBodyScore);
        map.put("bhBodyAge", data.bhBodyAge);
        map.put("bhBMR", data.bhBMR);
        map.put("bhAMR", data.bhAMR);
        map.put("bhBodyType", data.bhBodyType);
        map.put("bhMuscleStorageLevel", data.bhMuscleStorageLevel);
        map.put("bhMineralKg", data.bhMineralKg);

        // These three entries are put after the metrics, but the order has no effect because
        // HashMap does not keep insertion order.
        map.put("algVersion", data.algVersion);
        map.put("bhCI", data.bhCI);
        map.put("result", data.result);

        return map;

    }

    //HashMap转为用户对象
    public static Info getUserInfo(HashMap map) {
        //性别
        int sex = Integer.parseInt(map.get("sex").toString());
        //年龄
        int age = Integer.parseInt(map.get("age").toString());
        //身高
        float height = Float.parseFloat(map.get("height").toString());
        //体重
        float weight = Float.parseFloat(map.get("weight").toString());
        //运动模式
        int sportMode = 2;
        // sportMode defaults to 2 when the key is absent. If the key is present with a null value,
        // toString throws instead of falling back to the default.
        if (map.containsKey("sportMode")) {
            sportMode = Integer.parseInt(map.get("sportMode").toString());
        }

        //人种
        String bhNationality ="internal";
        // bhNationality defaults to "internal" unless the caller supplies the key. A supplied
        // value is stringified, so a number 1 becomes "1".
        if (map.containsKey("bhNationality")){
            bhNationality = map.get("bhNationality").toString();
        }

        // sex, age, height and weight are mandatory, and an absent key throws before this line. A
        // height of "170.5" parses to 170.5f, but an age of "30.5" makes Integer.parseInt throw.
        Info info = new Info();
        info.bhNationality=bhNationality;
        info.bhSex = sex;
        info.bhAge = age;
        info.bhHeightCm = height;
        info.bhWeightKg = weight;
        // The map key sportMode is stored in bhActivityLevel, so here the key name and the field
        // name differ.
        info.bhActivityLevel = sportMode;
        return info;

    }

    //提供InfoStandard参考值的HashMap数据
    public static HashMap getInfoStandardData(InfoStandard data) {
        // Holds six entries, the minimum and maximum for age, for height in cm and for weight in
        // kg, keyed by the InfoStandard field names.
        HashMap<String, Object> map = new HashMap<>();
        map.put("ageMin", data.ageMin);
        map.put("ageMax", data.ageMax);
        map.put("heightCmMin", data.heightCmMin);
        map.put("heightCmMax", data.heightCmMax);
        map.put("weightKgMin", data.weightKgMin);
        map.put("weightKgMax", data.weightKgMax);
        return map;
    }

    //带toString输出的InfoStandard子类
    private static class InfoStandardJson extends InfoStandard {
        @Override
        public String toString() {
            return "InfoStandardJson{" +
                    "ageMin=" + ageMin +
                    ", ageMax=" + ageMax +
                    ", heightCmMin=" + heightCmMin +
                    ", heightCmMax=" + heightCmMax +
                    ", weightKgMin=" + weightKgMin +
                    ", weightKgMax=" + weightKgMax +
                    '}';
        }
    }
}
