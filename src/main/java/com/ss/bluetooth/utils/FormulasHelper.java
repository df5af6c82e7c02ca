/*
 * Wraps the native body-composition library behind one enum singleton. Each public method turns
 * SDK user and impedance objects into native Info, AlgType and impedance structs and calls one
 * Myndk routine. It then copies the native result into the SDK result object by matching field
 * names through assignValues, and initCode turns the native status into an SSdkCode. On the
 * four-electrode path, getFourResult may first replace the measured impedances with a stored or
 * adjusted polarization value for users with country code 156, and it raises the algorithm type by
 * 10 when it does. On the eight-electrode path, a JSON history of up to ten past results can be
 * kept in the encoded user record and fed to the native memory routine.
 */
package com.ss.bluetooth.utils;

import com.example.jnipack.AlgType;
import com.example.jnipack.Circumference;
import com.example.jnipack.CircumferenceAlg;
import com.example.jnipack.EightElectrodeResult;
import com.example.jnipack.EightElectrodeStandard;
import com.example.jnipack.EnImpedance;
import com.example.jnipack.FourEleImpedance;
import com.example.jnipack.FourElectrodeResult;
import com.example.jnipack.FourElectrodeStandard;
import com.example.jnipack.GripResult;
import com.example.jnipack.Info;
import com.example.jnipack.Myndk;
import com.google.gson.Gson;
import com.ss.bluetooth.data.Data;
import com.ss.bluetooth.data.XsBodyInfo;
import com.ss.bluetooth.data.XsBodyProInfo;
import com.ss.bluetooth.data.XsBodyProStandarInfo;
import com.ss.bluetooth.data.XsBodyStandarInfo;
import com.ss.bluetooth.data.XsDeviceInfo;
import com.ss.bluetooth.data.XsEncodeUserInfo;
import com.ss.bluetooth.data.XsGripAlgInfo;
import com.ss.bluetooth.data.XsTapStandardInfo;
import com.ss.bluetooth.data.XsUserInfo;
import com.ss.bluetooth.sscore.EventCenter;
import com.ss.bluetooth.sscore.SdkPresenter;
import com.ss.bluetooth.sscore.XsBluetoothManager;
import com.ss.bluetooth.ssenum.ElectricType;
import com.ss.bluetooth.ssenum.SSdkCode;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public enum FormulasHelper {
    instance;
    private static final String TAG = "FormulasHelper";
    /**
     * Shared by every caller of the singleton; it reads and writes the eight-electrode history
     * JSON.
     */
    public  Gson gson = new Gson();
    /**
     * 根据年龄、性别、身高、体重、身体活动类型，计算四电极批量数据（50KHz、100KHz阻抗）
     *
     * @param xsId           设备xsId
     * @param bhImp50kHz     测量的50kHz阻抗
     * @param bhImp100kHz    测量的100kHz阻抗
     * @param info           返回用户体测数据
     * @param xsUserInfo
     * @return
     */
    @Deprecated
    public int getACFourFormulasResult(String xsId, int bhImp50kHz, int bhImp100kHz, XsBodyInfo info, XsUserInfo xsUserInfo) {

        Info infos = getInfo(xsUserInfo);
        AlgType algType = new AlgType();
        // The deprecated two-frequency call fixes the type at 1, while the DC variant below uses
        // 3; a null algorithm version becomes an empty string.
        algType.type=1;
        algType.algVersion=xsUserInfo.getAlgVersion()==null?"":xsUserInfo.getAlgVersion();

        FourElectrodeResult fourElectrodeResult = Myndk.getResultFourEleAlg(infos, bhImp50kHz, bhImp100kHz, algType);
        assignValues(info, fourElectrodeResult);
        // Set after assignValues, so the library's version string wins over any same-named field
        // copied from the result.
        info.algVersion=Myndk.getAlgVersion();
        return initCode(fourElectrodeResult.result);
    }

    /**
     * Copies each field declared directly on the source's class (the second argument) into the
     * same-named field of the target (the first argument); inherited fields are not visited.
     * Source fields the target lacks are skipped. A failed set, such as a type mismatch, is
     * printed and the loop goes on to the next field, so the target may end up only partly filled.
     */
    public static void assignValues(Object newObj, Object oldObj) {
        for (Field field : oldObj.getClass().getDeclaredFields()) {
            field.setAccessible(true); // 允许私有变量访问

            try {
                Object value = field.get(oldObj);
                Field newField;
                try {
                    newField = newObj.getClass().getDeclaredField(field.getName());
                }catch (NoSuchFieldException e){
                    continue;
                }
                newField.setAccessible(true); // 允许访问新类私有变量

                newField.set(newObj, value); // 赋值
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 根据年龄、性别、身高、体重、身体活动类型，计算八电极批量数据(20kHz、100kHz阻抗）
     * @param userInfo
     * @param algtype
     * @param enImpedance
     * @param time
     * @param xsBodyProInfo
     * @param isRest
     * @return
     */
    public int getBodyCompositionEightElectrodeDecode(XsUserInfo userInfo, AlgType algtype, EnImpedance enImpedance, int time, XsBodyProInfo xsBodyProInfo, boolean isRest) {

        // isRest skips the stored history entirely and runs the single-measurement calculation.
        if(isRest){
            Info info = getInfo(userInfo);
            return getBodyCompositionEightElectrodeDecode(info, algtype, enImpedance,  time, xsBodyProInfo);
        }
        // The history is stored as JSON in the encodePro string of the encoded user record,
        // holding parallel lists of users, results and timestamps.
        XsEncodeUserInfo xsEncodeUserInfo = XsEncodeUserInfo.init(userInfo);
        String encodeInfo = xsEncodeUserInfo.getEncodePro();
        Data data = gson.fromJson(encodeInfo, Data.class);
        // With no history, the plain calculation runs and nothing is appended, so this method adds
        // records only when at least one already exists.
        if(data==null||data.getInfoMemory().size()<=0){
            Info info = getInfo(userInfo);
            return getBodyCompositionEightElectrodeDecode(info, algtype, enImpedance,  time, xsBodyProInfo);
        }else{
            Info info = getInfo(userInfo);

           // Past results, user infos and timestamps go in as parallel arrays together with the
           // record count, which equals their length. data.getTime() fills the native time slot,
           // while this method's own time argument is passed as the excitation frequency.
           int code = getResultEightEleMemory(info, enImpedance, data.getTime(), time, getMemory(data.getMemory()),
                    getInfoMemory(data.getInfoMemory()), getTimeMemory(data.getTimeMemory()), data.getMemory().size(), algtype,xsBodyProInfo);
            // Appended after the native call, so the current measurement is not part of its own
            // history; the three lists grow together and stay index-aligned.
            data.getInfoMemory().add(userInfo);
            data.getMemory().add(xsBodyProInfo);
            data.getTimeMemory().add(System.currentTimeMillis() / 1000);
            // Keeps at most 10 records: on the 11th append the oldest entry of each list is
            // dropped, so the sizes go 10, 11, then back to 10.
            if(data.getInfoMemory().size()>MAX_MEMORY_RECORDS){
                data.getInfoMemory().remove(0);
                data.getTimeMemory().remove(0);
                data.getMemory().remove(0);
            }
            // Writes the updated JSON back and saves the record through the SDK context, so the
            // next measurement sees it.
            xsEncodeUserInfo.setEncodePro(gson.toJson(data));
            SdkPresenter.getInstance().getContext().setInfo(xsEncodeUserInfo);
            return code;
        }
    }
    /**
     * 根据年龄、性别、身高、体重、身体活动类型，计算八电极批量数据(20kHz、100kHz阻抗）
     * @param info
     * @param algtype
     * @param enImpedance
     * @param time
     * @param xsBodyProInfo
     * @return
     */
    public int getBodyCompositionEightElectrodeDecode(Info info, AlgType algtype, EnImpedance enImpedance, int time, XsBodyProInfo xsBodyProInfo) {
        // A nonzero algType on the result object overrides the caller's type, and the caller's
        // AlgType object is changed in place.
        if(xsBodyProInfo.algType!=0){
            algtype.type= xsBodyProInfo.algType;
        }
        EightElectrodeResult eightElectrodeResult = Myndk.getResultEightEleAlg(info, enImpedance, time, algtype);
        assignValues(xsBodyProInfo, eightElectrodeResult);
        List<Integer> imp = new ArrayList<>();
        imp.add(enImpedance.bhZ100KhzLeftArm);
        imp.add(enImpedance.bhZ20KhzLeftArm);
        imp.add(enImpedance.bhZ100KhzRightArm);
        imp.add(enImpedance.bhZ20KhzRightArm);

        imp.add(enImpedance.bhZ100KhzLeftLeg);
        imp.add(enImpedance.bhZ20KhzLeftLeg);
        imp.add(enImpedance.bhZ100KhzRightLeg);
        imp.add(enImpedance.bhZ20KhzRightLeg);

        imp.add(enImpedance.bhZ100KhzTrunk);
        imp.add(enImpedance.bhZ20KhzTrunk);
        // resistance holds the list's text form in a fixed order: the 100 kHz value then the 20
        // kHz value for left arm, right arm, left leg, right leg and trunk, ten numbers in all.
        xsBodyProInfo.resistance = imp.toString();
        return initCode(eightElectrodeResult.result);
    }
    /**
     * Works like the single-measurement eight-electrode path, but gives the native memory routine
     * the previous results, infos and Unix-second timestamps. The only caller shown builds these
     * arrays with getMemory, getInfoMemory and getTimeMemory.
     */
    public int getResultEightEleMemory( Info info,  EnImpedance enImpedance, int time, int bhExcitationFreq, EightElectrodeResult[] bpMemory,
                                               Info[] personInfoMemory, int[] timeMemory, int memCount, AlgType algType , XsBodyProInfo xsBodyProInfo) {
        if(xsBodyProInfo.algType!=0){
            algType.type= xsBodyProInfo.algType;
        }
        EightElectrodeResult eightElectrodeResult = Myndk.getResultEightEleMemory(info, enImpedance, time, bhExcitationFreq, bpMemory,
                personInfoMemory, timeMemory, memCount, algType);
        assignValues(xsBodyProInfo, eightElectrodeResult);
        List<Integer> imp = new ArrayList<>();
        imp.add(enImpedance.bhZ100KhzLeftArm);
        imp.add(enImpedance.bhZ20KhzLeftArm);
        imp.add(enImpedance.bhZ100KhzRightArm);
        imp.add(enImpedance.bhZ20KhzRightArm);

        imp.add(enImpedance.bhZ100KhzLeftLeg);
        imp.add(enImpedance.bhZ20KhzLeftLeg);
        imp.add(enImpedance.bhZ100KhzRightLeg);
        imp.add(enImpedance.bhZ20KhzRightLeg);

        imp.add(enImpedance.bhZ100KhzTrunk);
        imp.add(enImpedance.bhZ20KhzTrunk);
        xsBodyProInfo.resistance = imp.toString();
        return initCode(eightElectrodeResult.result);
    }

    /**
     * 根据年龄、性别、身高、体重、身体活动类型，计算八电极标准数据
     * @param info
     * @param algtype
     * @return
     */
    public XsBodyProStandarInfo getStandardEightElectrodeDecode(Info info, AlgType algtype) {
        // Returns a new object filled by field name from the native standard values; no status
        // code is checked here.
        EightElectrodeStandard eightElectrodeStandard = Myndk.getStandardEightEleDecode(info, algtype);
        XsBodyProStandarInfo xsBodyProStandarInfo = new XsBodyProStandarInfo();
        assignValues(xsBodyProStandarInfo, eightElectrodeStandard);
        return xsBodyProStandarInfo;
    }


    /**
     * 根据年龄、性别、身高、体重、身体活动类型，计算四电极标准数据
     *
     * @param standarInfo 返回的标准数据
     * @param algType
     * @param info        用户信息（年龄、性别、身高、体重）
     * @param algVersion
     */
    public int getStandardFourEleAlgDecode(XsBodyStandarInfo standarInfo, int algType, Info info, String algVersion) {
        AlgType funType = new AlgType();
        // The type defaults to 3 and a nonzero algType argument replaces it; a null version
        // becomes an empty string.
        funType.type = 3;
        funType.algVersion = algVersion==null?"":algVersion;
        if (algType != 0) {
            funType.type = algType;
        }
        FourElectrodeStandard fourElectrodeStandard = Myndk.getStandardFourEleAlgDecode(info, funType);
        assignValues(standarInfo, fourElectrodeStandard);
        return initCode(fourElectrodeStandard.result);
    }

    /**
     * @param xsId           设备id
     * @param bhImp50kHz     测量的50kHz阻抗
     * @param bodyInfo       返回用户体测数据
     * @param xsUserInfo     用户信息
     * @return
     */
    @Deprecated
    public int getDCFourFormulasResult(String xsId, int bhImp50kHz, XsBodyInfo bodyInfo, XsUserInfo xsUserInfo) {
        Info info = getInfo(xsUserInfo);
        AlgType algType = new AlgType();
        algType.type = 3;
        algType.algVersion = xsUserInfo.getAlgVersion()==null?"":xsUserInfo.getAlgVersion();
        // Only the 50 kHz value is available here, so 0 fills the 100 kHz slot.
        FourElectrodeResult fourElectrodeResult = Myndk.getResultFourEleAlg(info, bhImp50kHz, 0, algType);
        assignValues(bodyInfo, fourElectrodeResult);
        bodyInfo.algVersion=Myndk.getAlgVersion();
        return initCode(fourElectrodeResult.result);
    }


    /**
     * 四电极获取阻抗
     *
     * @param xsUserInfo
     * @param xsBodyInfo
     * @param xsId
     * @param bhImp50kHz
     * @param bhImp100kHz
     * @param bhExcitationFreq
     * @param algType
     * @param octSdk
     * @return
     */
    public int getFourResult(XsUserInfo xsUserInfo, final XsBodyInfo xsBodyInfo, String xsId, int bhImp50kHz, int bhImp100kHz, int bhExcitationFreq, int algType, boolean octSdk) {
        Info info = getInfo(xsUserInfo);
        AlgType resolvedAlgType = buildAlgType(xsId, algType,xsUserInfo);
        FourElectrodeResult fourElectrodeResult;

        // May replace the measured impedances with a polarization value and may raise
        // resolvedAlgType.type by 10. The same AlgType object then goes to the algorithm, so the
        // adjustment must run first.
        ImpedanceAdjustmentResult impedanceAdjustmentResult =
                adjustImpedanceForChinaUser(xsUserInfo, xsBodyInfo,
                        XsBluetoothManager.instance.parseXsId(xsId), bhImp50kHz, bhImp100kHz, resolvedAlgType);
        fourElectrodeResult =
                executeFourElectrodeAlgorithm(info, impedanceAdjustmentResult.resistance,
                        impedanceAdjustmentResult.resistance100k, bhExcitationFreq, resolvedAlgType);
        
        // The copy must come before clearInvalidEncode, which reads the copied bhBodyFatRate.
        assignValues(xsBodyInfo, fourElectrodeResult);
        clearInvalidEncode(xsBodyInfo, octSdk);
        return initCode(fourElectrodeResult.result);
    }

    /**
     * The device's type from the parsed xsId is the default, and a nonzero algType argument
     * overrides it.
     */
    private AlgType buildAlgType(String xsId, int algType, XsUserInfo xsUserInfo) {
        AlgType resolvedAlgType = new AlgType();
        resolvedAlgType.type = XsBluetoothManager.instance.parseXsId(xsId).getAlgType();
        if (algType != 0) {
            resolvedAlgType.type = algType;
        }
        resolvedAlgType.algVersion = xsUserInfo.getAlgVersion()==null?"":xsUserInfo.getAlgVersion();
        return resolvedAlgType;
    }
    
    private ImpedanceAdjustmentResult adjustImpedanceForChinaUser(XsUserInfo xsUserInfo,
                                                                  XsBodyInfo xsBodyInfo, XsDeviceInfo xsDeviceInfo,
                                                                  int bhImp50kHz, int bhImp100kHz, AlgType algType) {
        // Returns the measured values unchanged, with applied false, when the user's country code
        // is not 156, the 50 kHz reading is 0, or the device is of DC type.
        if (!shouldApplyPolarizationCorrection(xsUserInfo, xsDeviceInfo, bhImp50kHz)) {
            EventCenter.log("无需执行偏正");
            return new ImpedanceAdjustmentResult(bhImp50kHz, bhImp100kHz, false);
        }
        
        // The device version string is read as hexadecimal: "12" gives 18, which passes the check
        // against 0x11 (17). A non-hex string makes parseInt throw NumberFormatException.
        int firmwareVersion = Integer.parseInt(xsDeviceInfo.getVersion(), 16);
        XsEncodeUserInfo xsEncodeUserInfo = XsEncodeUserInfo.init(xsUserInfo);
        
        // A nonzero encode already on the body info takes priority over the user's stored encode.
        if (xsBodyInfo.encode != 0) {
            return applyScaleStoredEncode(xsBodyInfo, algType);
        }
        
        return applyUserEncodeCorrection(xsBodyInfo, xsEncodeUserInfo,
                firmwareVersion, bhImp50kHz, bhImp100kHz, algType);
    }
    
    private boolean shouldApplyPolarizationCorrection(XsUserInfo xsUserInfo,
                                                      XsDeviceInfo xsDeviceInfo, int bhImp50kHz) {
        boolean isChineseUser = xsUserInfo.getCountryCode() == COUNTRY_CODE_CHINA;
        boolean hasMeasurement = bhImp50kHz != 0;
        boolean isNotDcType = xsDeviceInfo.getElectricType() != ElectricType.DC.type;
        return isChineseUser && hasMeasurement && isNotDcType;
    }
    
    private ImpedanceAdjustmentResult applyUserEncodeCorrection(XsBodyInfo xsBodyInfo,
                                                                XsEncodeUserInfo xsEncodeUserInfo, int firmwareVersion,
                                                                int bhImp50kHz, int bhImp100kHz, AlgType algType) {
        // Without support, the measured values pass through and the algorithm type is left alone.
        if (!supportsPolarizationCorrection(firmwareVersion, xsEncodeUserInfo)) {
            return new ImpedanceAdjustmentResult(bhImp50kHz, bhImp100kHz, false);
        }
        
        // A stored encode with time 0 is used as it is, skipping the time-based adjustment.
        if (xsEncodeUserInfo.getTime() == 0 && xsEncodeUserInfo.getEncode() != 0) {
            return applyDirectEncode(xsEncodeUserInfo, algType);
        }
        
        return applyTimeBasedAdjustment(xsBodyInfo, xsEncodeUserInfo,
                bhImp50kHz, bhImp100kHz, algType);
    }
    
    private boolean supportsPolarizationCorrection(int firmwareVersion,
                                                   XsEncodeUserInfo xsEncodeUserInfo) {
        // Support means firmware above 0x11, userCode 1, or an encode already stored; any one of
        // these is enough.
        return firmwareVersion > FIRMWARE_VERSION_POLARIZATION_THRESHOLD
                || xsEncodeUserInfo.getUserCode() == 1
                || xsEncodeUserInfo.getEncode() != 0;
    }
    
    private ImpedanceAdjustmentResult applyDirectEncode(XsEncodeUserInfo xsEncodeUserInfo,
                                                        AlgType algType) {
        EventCenter.log(new StringBuilder("偏振值:")
                .append(xsEncodeUserInfo.getEncode())
                .append("  resistance100k:")
                .append(xsEncodeUserInfo.getEncode100k()).toString());
        
        // Adding 10 only while the type is below 10 keeps the shift from being applied twice: 3
        // becomes 13, and 13 stays 13.
        if (algType.type < ALG_TYPE_POLARIZATION_OFFSET) {
            algType.type += ALG_TYPE_POLARIZATION_OFFSET;
        }
        
        return new ImpedanceAdjustmentResult(xsEncodeUserInfo.getEncode(),
                xsEncodeUserInfo.getEncode100k(), true);
    }
    
    private ImpedanceAdjustmentResult applyTimeBasedAdjustment(XsBodyInfo xsBodyInfo,
                                                               XsEncodeUserInfo xsEncodeUserInfo, int bhImp50kHz, int bhImp100kHz,
                                                               AlgType algType) {
        long currentTime = System.currentTimeMillis() / 1000;
        long encodeTime = xsEncodeUserInfo.getTime();
        // The cast binds before the division, so distance is whole hours, truncated; a gap of 7300
        // seconds gives 2.
        int distance = (int) Math.abs(currentTime - encodeTime) / 3600;
        
        EventCenter.log("手动调用偏正算法，distance时间差（秒）:" + distance);
        
        // The native routine combines the new readings, the stored encode pair and the hour gap
        // into the impedances used for the result.
        FourEleImpedance fourEleImpedance = resAdjust(bhImp50kHz, bhImp100kHz,
                xsEncodeUserInfo.getEncode(), xsEncodeUserInfo.getEncode100k(),
                algType, distance);
        
        // The adjusted pair and the current Unix second are written to the body info, so the
        // caller receives them with the result.
        xsBodyInfo.time = System.currentTimeMillis() / 1000;
        xsBodyInfo.encode = fourEleImpedance.bhImp50khz;
        xsBodyInfo.encode100k = fourEleImpedance.bhImp100khz;
        
        EventCenter.log(new StringBuilder("手动调用偏正算法，偏振值resistance:")
                .append(fourEleImpedance.bhImp50khz)
                .append("  resistance100k:")
                .append(fourEleImpedance.bhImp100khz).toString());
        
        if (algType.type < ALG_TYPE_POLARIZATION_OFFSET) {
            algType.type += ALG_TYPE_POLARIZATION_OFFSET;
        }
        
        // Saves the encoded user record through the SDK context after the adjustment.
        SdkPresenter.getInstance().getContext().setInfo(xsEncodeUserInfo);
        
        return new ImpedanceAdjustmentResult(fourEleImpedance.bhImp50khz,
                fourEleImpedance.bhImp100khz, true);
    }
    
    private ImpedanceAdjustmentResult applyScaleStoredEncode(XsBodyInfo xsBodyInfo,
                                                             AlgType algType) {
        EventCenter.log(new StringBuilder("秤体偏振值:")
                .append(xsBodyInfo.encode)
                .append("  resistance100k:")
                .append(xsBodyInfo.encode100k).toString());
        
        if (algType.type < ALG_TYPE_POLARIZATION_OFFSET) {
            algType.type += ALG_TYPE_POLARIZATION_OFFSET;
        }
        
        // The values already on the body info replace the measured impedances outright, and no
        // time-based adjustment runs.
        return new ImpedanceAdjustmentResult(xsBodyInfo.encode,
                xsBodyInfo.encode100k, true);
    }
    
    private FourElectrodeResult executeFourElectrodeAlgorithm(Info info, int bhImp50kHz,
                                                              int bhImp100kHz, int bhExcitationFreq, AlgType algType) {
        // Wraps the two ints in the native struct; bhExcitationFreq and the possibly shifted
        // algType pass through unchanged.
        FourEleImpedance fourEleImpedance = new FourEleImpedance();
        fourEleImpedance.bhImp50khz = bhImp50kHz;
        fourEleImpedance.bhImp100khz = bhImp100kHz;
        return Myndk.getResultFourEle(info, fourEleImpedance, bhExcitationFreq, algType);
    }
    
    private void clearInvalidEncode(XsBodyInfo xsBodyInfo, boolean octSdk) {
        // When body fat falls outside 10 to 50, time and encode are reset to 0 unless octSdk is
        // set; encode100k is left as it is. For example, 8.5 is cleared, while exactly 10 or 50 is
        // kept.
        if (!octSdk && isBodyFatRateOutOfRange(xsBodyInfo.bhBodyFatRate)) {
            xsBodyInfo.time = 0;
            xsBodyInfo.encode = 0;
            EventCenter.log("encode 清零了");
        }
    }
    
    private boolean isBodyFatRateOutOfRange(float bodyFatRate) {
        return bodyFatRate < MIN_BODY_FAT_RATE || bodyFatRate > MAX_BODY_FAT_RATE;
    }
    
    /**
     * Carries the impedance pair to feed the algorithm, plus a flag telling whether a polarization
     * value replaced the measurement.
     */
    public static class ImpedanceAdjustmentResult {
        public final int resistance;
        public final int resistance100k;
        public final boolean applied;
        
        public ImpedanceAdjustmentResult(int resistance, int resistance100k, boolean applied) {
            this.resistance = resistance;
            this.resistance100k = resistance100k;
            this.applied = applied;
        }
    }

    /**
     * 用偏振值对测量阻抗做偏正
     *
     * @param bhImp50kHz
     * @param bhImp100kHz
     * @param encode
     * @param encode100k
     * @param algType
     * @param distance
     * @return
     */
    private FourEleImpedance resAdjust(int bhImp50kHz, int bhImp100kHz, int encode, int encode100k,AlgType algType,int distance) {
        FourEleImpedance fourEleImpedance = new FourEleImpedance();
        fourEleImpedance.bhImp50khz = bhImp50kHz;
        fourEleImpedance.bhImp100khz = bhImp100kHz;
        FourEleImpedance encodeImpedance = new FourEleImpedance();
        encodeImpedance.bhImp50khz = encode;
        encodeImpedance.bhImp100khz = encode100k;
        return Myndk.ResAdjust(fourEleImpedance, encodeImpedance, algType, distance);
    }

    /**
     * Builds the native Info from the user; country code 156 maps to "internal" and every other
     * code to "external".
     */
    public Info getInfo(XsUserInfo xsUserInfo) {
        Info info = new Info();
        info.bhAge = xsUserInfo.getAge();
        info.bhSex = xsUserInfo.getSex();
        info.bhActivityLevel = xsUserInfo.getActivityLevel();
        info.bhHeightCm = xsUserInfo.getHeight();
        info.bhWeightKg = xsUserInfo.getWeight();
        if (xsUserInfo.getCountryCode() == COUNTRY_CODE_CHINA) {
            info.bhNationality = "internal";
        } else {
            info.bhNationality = "external";
        }
        return info;
    }
    /**
     * Only country code 156 maps to "internal"; this mapping is used for the stored history records.
     */
    private String getNationalityFromCountryCode(int countryCode) {
        if (countryCode == COUNTRY_CODE_CHINA) {
            return "internal";
        } else {
            return "external";
        }
    }
    /**
     * Takes all five 20 kHz values first, then all five 100 kHz values, each group in the order
     * left arm, right arm, left leg, right leg, trunk; the resistance string uses a different
     * order.
     */
    public EnImpedance getImpedance(int bhZ20KhzLeftArm, int bhZ20KhzRightArm, int bhZ20KhzLeftLeg, int bhZ20KhzRightLeg, int bhZ20KhzTrunk,
                                    int bhZ100KhzLeftArm, int bhZ100KhzRightArm, int bhZ100KhzLeftLeg, int bhZ100KhzRightLeg, int bhZ100KhzTrunk) {
        EnImpedance impedance = new EnImpedance();
        impedance.bhZ20KhzLeftArm = bhZ20KhzLeftArm;
        impedance.bhZ20KhzRightArm = bhZ20KhzRightArm;
        impedance.bhZ20KhzLeftLeg = bhZ20KhzLeftLeg;
        impedance.bhZ20KhzRightLeg = bhZ20KhzRightLeg;
        impedance.bhZ20KhzTrunk = bhZ20KhzTrunk;
        impedance.bhZ100KhzLeftArm = bhZ100KhzLeftArm;
        impedance.bhZ100KhzRightArm = bhZ100KhzRightArm;
        impedance.bhZ100KhzLeftLeg = bhZ100KhzLeftLeg;
        impedance.bhZ100KhzRightLeg = bhZ100KhzRightLeg;
        impedance.bhZ100KhzTrunk = bhZ100KhzTrunk;
        return impedance;
    }

    public int getGripResult(Info info, float grip, AlgType algType, XsGripAlgInfo xsGripAlgInfo) {
        GripResult gripResult = Myndk.getGripResult(info, grip, algType);
        assignValues(xsGripAlgInfo, gripResult);
        // The status mapping here uses GripCodeMapper instead of initCode.
        return GripCodeMapper.initGripCode(gripResult.result);
    }

    public XsTapStandardInfo calcCircumferenceAlgDecode(Circumference circumference, XsUserInfo xsUserInfo) {
        // Copies by field name into a new result object; no status code is returned.
        CircumferenceAlg circumferenceAlg = Myndk.calcCircumferenceAlgDecode(getInfo(xsUserInfo), circumference);

        XsTapStandardInfo xsTapStandardInfo = new XsTapStandardInfo();

        assignValues(xsTapStandardInfo, circumferenceAlg);
        return xsTapStandardInfo;
    }

    /**
     * A null list gives an empty array; each stored Unix-second timestamp is narrowed to int with
     * intValue.
     */
    public int[] getTimeMemory(List<Long> memory) {
        if(memory==null){
            return new int[0];
        }
        int[] timeMemory = new int[memory.size()];
        for (int i = 0; i < memory.size(); i++) {
            timeMemory[i] = memory.get(i).intValue();
        }
        return timeMemory;
    }
    /**
     * Rebuilds native results from stored XsBodyProInfo records by field name; a missing
     * algVersion is set to an empty string before the array reaches the native call.
     */
    public EightElectrodeResult[] getMemory(List<XsBodyProInfo> memory) {
        if(memory==null){
            return new EightElectrodeResult[0];
        }
        EightElectrodeResult[] eightElectrodeResults = new EightElectrodeResult[memory.size()];
        for (int i = 0; i < memory.size(); i++) {
            eightElectrodeResults[i] = new EightElectrodeResult();
            assignValues(eightElectrodeResults[i], memory.get(i));
            if(eightElectrodeResults[i].algVersion==null)eightElectrodeResults[i].algVersion="";
        }
        return eightElectrodeResults;
    }

    /**
     * Applies the same field mapping as getInfo to each stored user; a null list gives an empty
     * array.
     */
    public Info[] getInfoMemory(List<XsUserInfo> memory) {
        if(memory==null){
            return new Info[0];
        }
        Info[] info = new Info[memory.size()];
        for (int i = 0; i < memory.size(); i++) {
            XsUserInfo xsUserInfo = memory.get(i);
            info[i]=new Info();
            info[i].bhNationality = getNationalityFromCountryCode(xsUserInfo.getCountryCode());
            info[i].bhSex = xsUserInfo.getSex();
            info[i].bhAge = xsUserInfo.getAge();
            info[i].bhHeightCm = xsUserInfo.getHeight();
            info[i].bhWeightKg = xsUserInfo.getWeight();
            info[i].bhActivityLevel = xsUserInfo.getActivityLevel();
        }
        return info;
    }
    /**
     * Maps the native status: 0 is success, -14 through -20 name the failing input, and any other
     * value, positive ones included, becomes the unknown-failure code.
     */
    private int initCode(int nativeResult) {
        int ret = SSdkCode.SUCCESS.getCode();
        switch (nativeResult) {
            case 0:
                ret = SSdkCode.SUCCESS.getCode();
                break;
            case -14:
                ret = SSdkCode.BODY_FAT_MEASUREMENT_FAILED_INVALID_GENDER.getCode();
                break;
            case -15:
                ret = SSdkCode.BODY_FAT_MEASUREMENT_FAILED_INVALID_AGE.getCode();
                break;
            case -16:
                ret = SSdkCode.BODY_FAT_MEASUREMENT_FAILED_INVALID_HEIGHT.getCode();
                break;
            case -17:
                ret = SSdkCode.BODY_FAT_MEASUREMENT_FAILED_INVALID_WEIGHT.getCode();
                break;
            case -18:
                ret = SSdkCode.BODY_FAT_MEASUREMENT_FAILED_INVALID_ACTIVITY_LEVEL.getCode();
                break;
            case -19:
                ret = SSdkCode.BODY_FAT_MEASUREMENT_FAILED_INVALID_IMPEDANCE.getCode();
                break;
            case -20:
                ret = SSdkCode.BODY_FAT_MEASUREMENT_FAILED_ALL_ZERO.getCode();
                break;
            default:
                ret = SSdkCode.BODY_FAT_MEASUREMENT_FAILED_UNKNOWN.getCode();
                break;
        }
        return ret;
    }

    /**
     * History length, the body fat bounds (both inclusive as valid), the country code for the
     * "internal" mapping, the firmware threshold, and the algorithm type shift applied after
     * polarization.
     */
    private static final int MAX_MEMORY_RECORDS = 10;
    private static final int MIN_BODY_FAT_RATE = 10;
    private static final int MAX_BODY_FAT_RATE = 50;
    private static final int COUNTRY_CODE_CHINA = 156;
    private static final int FIRMWARE_VERSION_POLARIZATION_THRESHOLD = 0x11;
    private static final int ALG_TYPE_POLARIZATION_OFFSET = 10;
}
