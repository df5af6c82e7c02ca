/*
 * Computes body composition, reference ranges, circumference and grip results from an Info and
 * impedances. Each public entry point creates a result object and passes it to four(), eight() or
 * standard(). Those validate the Info with check() and write every value by field name through
 * put(), so one computation fills several result classes and any name a class lacks is dropped.
 * ranges() supplies the {min, standard, max} triples: comp() scores against them and standard()
 * expands them into List fields. Only constants are static, so no state is kept between calls.
 */
package com.example.jnipack;

import java.lang.reflect.Field;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Body-composition algorithms in plain Java (sex 1 = male, 0 = female; impedances in ohm).
 * Fat-free mass: Deurenberg et al. 1991; body water: Sun et al. 2003; skeletal muscle: Janssen et al.
 * 2000; BMR: Katch-McArdle (with impedance) or Mifflin-St Jeor (weight only); body-fat bands: Gallagher
 * et al. 2000; BMI bands: China (internal) or WHO (external); max heart rate: Tanaka 2001; circumference:
 * US Navy (Hodgdon-Beckett), BAI (Bergman 2011), WHO waist-hip limits. Mineral is 6.8 % of fat-free mass
 * (bone 83 % of it), protein is what remains of fat-free mass after water and mineral.
 * result: 0 ok, -14 sex, -15 age, -16 height, -17 weight, -18 activity level, -19 impedance, -20 no impedance.
 */
public class Myndk {
    /**
     * Reported as algVersion unless the caller's AlgType carries a non-empty version (see ver).
     */
    private static final String VERSION = "1.0.0";
    /**
     * Activity multipliers for levels 1 to 5. bmr() and ranges() treat level 0 as level 1, and
     * check() rejects anything above 5.
     */
    private static final double[] PAL = {1.2, 1.375, 1.55, 1.725, 1.9};

    public static String getAlgVersion() { return VERSION; }

    /**
     * The same bounds apply to every type; t is not read, and check() passes null.
     */
    public static InfoStandard getInfoStandard(AlgType t) {
        InfoStandard s = new InfoStandard();
        s.ageMin = 10; s.ageMax = 99; s.heightCmMin = 90; s.heightCmMax = 220; s.weightKgMin = 10; s.weightKgMax = 200;
        return s;
    }

    /**
     * No resting heart rate is passed, so the fat-burning band is computed from a rest of 0 and
     * bhCI is 0.
     */
    public static FourElectrodeResult getResultFourEleAlg(Info info, int imp50k, int imp100k, AlgType t) {
        FourEleImpedance imp = new FourEleImpedance();
        imp.bhImp50khz = imp50k;
        imp.bhImp100khz = imp100k;
        return getResultFourEle(info, imp, 0, t);
    }

    /**
     * algVersion is set before validation, so a rejected input still reports it.
     */
    public static FourElectrodeResult getResultFourEle(Info info, FourEleImpedance imp, int heartRate, AlgType t) {
        FourElectrodeResult o = new FourElectrodeResult();
        o.algVersion = ver(t);
        four(o, info, imp.bhImp50khz, imp.bhImp100khz, heartRate);
        return o;
    }

    /**
     * The single impedance goes in as the 50 kHz value with 100 kHz at 0, so comp() uses it for
     * both fat-free mass and body water. An impedance of 0 gives -20, and one below 150 or above
     * 1500 gives -19.
     */
    public static FourElectrodeResult getResultFourEleAlgDecode(Info info, float imp, int heartRate, AlgType t) {
        FourElectrodeResult o = new FourElectrodeResult();
        o.algVersion = ver(t);
        four(o, info, imp, 0, heartRate);
        return o;
    }

    /**
     * A null AlgType makes the result report the default VERSION.
     */
    public static FourElectrodeResult getResultFourElectrodeDecode(Info info, float imp) { return getResultFourEleAlgDecode(info, imp, 0, null); }

    public static FourElectrodeResult getResultFourElectrodeHRDecode(Info info, float imp, int heartRate) { return getResultFourEleAlgDecode(info, imp, heartRate, null); }

    /** A direct-current resistance reads above the 50 kHz impedance (no capacitive cell path): scaled by 0.9. */
    public static FourElectrodeResult getResultDirectCurrentDecode(Info info, float imp) { return getResultFourEleAlgDecode(info, imp * 0.9f, 0, null); }

    /**
     * standard() writes result first and four() then overwrites it. With a valid Info both write
     * 0, but an impedance of 100, for example, leaves -19.
     */
    public static FourElectrodeAlg getBodyCompositionFourElectrodeDecode(Info info, float imp) {
        FourElectrodeAlg o = new FourElectrodeAlg();
        standard(o, info);
        four(o, info, imp, 0, 0);
        return o;
    }

    /**
     * Only the Info decides the ranges; the AlgType is not read.
     */
    public static FourElectrodeStandard getStandardFourEleAlgDecode(Info info, AlgType t) {
        FourElectrodeStandard o = new FourElectrodeStandard();
        standard(o, info);
        return o;
    }

    public static FourElectrodeStandard getStandardFourElectrodeDecode(Info info, String algVersion) { return getStandardFourEleAlgDecode(info, null); }

    public static FourElectrodeStandard getStandardDirectCurrentDecode(Info info, String algVersion) { return getStandardFourEleAlgDecode(info, null); }

    /**
     * Fills whichever List fields EightElectrodeStandard declares, from the same ranges() as the
     * four-electrode standard.
     */
    public static EightElectrodeStandard getStandardEightEleDecode(Info info, AlgType t) {
        EightElectrodeStandard o = new EightElectrodeStandard();
        standard(o, info);
        return o;
    }

    /**
     * A scale of 1 uses the impedances as measured.
     */
    public static EightElectrodeResult getResultEightEleAlg(Info info, EnImpedance imp, int heartRate, AlgType t) {
        EightElectrodeResult o = new EightElectrodeResult();
        o.algVersion = ver(t);
        eight(o, info, imp, heartRate, 1);
        return o;
    }

    /**
     * Same as getResultEightEleAlg, then smoothed with the remembered results of the same person
     * (same sex, height within 2 cm, weight within 2 kg): the fat rate becomes 60 % current, 40 % the
     * remembered mean, and all values are recomputed at the impedance that gives that fat rate.
     */
    public static EightElectrodeResult getResultEightEleMemory(Info info, EnImpedance imp, int time, int heartRate, EightElectrodeResult[] bpMemory,
            Info[] personInfoMemory, int[] timeMemory, int memCount, AlgType t) {
        // If this first result is an error, the loop condition fails at once and o is returned
        // unchanged.
        EightElectrodeResult o = getResultEightEleAlg(info, imp, heartRate, t);
        double sum = 0; int k = 0;
        // Only the first memCount slots are scanned, bounded by both arrays' lengths.
        for (int i = 0; o.result == 0 && i < Math.min(memCount, Math.min(bpMemory.length, personInfoMemory.length)); i++) {
            Info p = personInfoMemory[i];
            // Null slots and remembered fat rates of 0 or below are skipped, so they don't pull
            // the mean down.
            if (bpMemory[i] != null && p != null && p.bhSex == info.bhSex && Math.abs(p.bhHeightCm - info.bhHeightCm) <= 2
                    && Math.abs(p.bhWeightKg - info.bhWeightKg) <= 2 && bpMemory[i].bhBodyFatRate > 0) { sum += bpMemory[i].bhBodyFatRate; k++; }
        }
        // With no matching memory the unsmoothed result stands.
        if (k == 0) return o;
        // ffm() is rest plus a term proportional to 1/z. The impedance term must therefore shrink
        // from cur - rest to target - rest, which scaling z by their ratio achieves. Example: w 70
        // and current fat 20 % give cur 56; a remembered mean of 25 % blends to 22 %, giving
        // target 54.6. With rest 30 the scale is 26 / 24.6 ≈ 1.057, which lowers fat-free mass.
        double w = info.bhWeightKg, rest = ffm(info, 0), target = w * (1 - (0.6 * o.bhBodyFatRate + 0.4 * sum / k) / 100);
        double cur = w * (1 - o.bhBodyFatRate / 100);
        // Both terms must be positive for the ratio to be a usable scale. The second eight() call
        // rewrites every field of o, including the circumferences and segments.
        if (target - rest > 0 && cur - rest > 0) eight(o, info, imp, heartRate, (cur - rest) / (target - rest));
        return o;
    }

    /**
     * Polarization correction: the measured impedance may drift from the user's stored reference
     * (encode) by at most 3 % plus 1 % per elapsed day (15 % at most); beyond that it is held at that limit.
     */
    public static FourEleImpedance ResAdjust(FourEleImpedance measured, FourEleImpedance encode, AlgType t, int hours) {
        // The tolerance grows with elapsed time in either direction. Example: 48 hours give 0.03 +
        // 0.02 = 0.05, and 288 hours or more reach the 0.15 cap.
        double tol = Math.min(0.15, 0.03 + 0.01 * Math.abs(hours) / 24.0);
        FourEleImpedance r = new FourEleImpedance();
        // Example: reference 500 with tolerance 0.05 turns a measured 560 into 525. A reference or
        // measured value of 0 or below passes the measured value through unchanged.
        r.bhImp50khz = limit(measured.bhImp50khz, encode.bhImp50khz, tol);
        r.bhImp100khz = limit(measured.bhImp100khz, encode.bhImp100khz, tol);
        return r;
    }

    /** Ideal weight (the standard weight, at least the minimum) and the changes in kg to reach it at the ideal fat rate. */
    public static IdealBodyType getIdealBodyTypeDecode(Info info, float weightMin, float weightStandard, float bodyFatKg, float muscleKg) {
        // Unlike the other entry points, this one throws on invalid input instead of returning a
        // result code.
        if (check(info) != 0) throw new IllegalArgumentException("info " + check(info));
        // A standard weight of 0 or below falls back to BMI 22 (170 cm gives 63.58 kg), and the
        // ideal weight is never below weightMin.
        double w = info.bhWeightKg, ideal = Math.max(weightMin, weightStandard > 0 ? weightStandard : 22 * sq(info.bhHeightCm / 100));
        // idealFat uses the standard fat rate from ranges(), e.g. 14 % for men under 40. other is
        // the mass that is neither fat nor muscle, scaled to the ideal weight; check() guarantees
        // w is at least 10.
        double idealFat = ideal * ranges(info).get("bhBodyFatRate")[1] / 100, other = Math.max(0, w - bodyFatKg - muscleKg) * ideal / w;
        IdealBodyType r = new IdealBodyType();
        r.bhIdealWeightKg = rnd(ideal);
        r.bhWeightKgCon = rnd(ideal - w);
        r.bhBodyFatKgCon = rnd(idealFat - bodyFatKg);
        // The muscle change is what the ideal weight leaves after ideal fat and the scaled other
        // mass, minus current muscle.
        r.bhMuscleKgCon = rnd(ideal - idealFat - other - muscleKg);
        return r;
    }

    /** Circumferences in cm: waist-hip and waist-height ratios, US Navy fat rate, BAI and waist limits. */
    public static CircumferenceAlg calcCircumferenceAlgDecode(Info info, Circumference c) {
        CircumferenceAlg r = new CircumferenceAlg();
        // Input errors come first; a waist of 0 or below then gives -19, the same code as an
        // impedance error.
        r.result = check(info);
        if (r.result != 0) return r;
        if (c.bhWaistCircumference <= 0) { r.result = -19; return r; }
        // Any nationality other than "external", null included, uses the internal limits.
        boolean m = info.bhSex == 1, cn = !"external".equals(info.bhNationality);
        double h = info.bhHeightCm, wa = c.bhWaistCircumference, hip = c.bhHipCircumference, ne = c.bhNeckCircumference;
        r.bhWHtR = rnd(wa / h);
        r.bhWHtRListMax = 0.5f;
        // Men: 90 internal, 94 external; women: 85 internal, 80 external.
        r.bhWaistCircumferenceListMax = m ? (cn ? 90 : 94) : (cn ? 85 : 80);
        r.bhWaistLevel = wa > r.bhWaistCircumferenceListMax ? 1 : 0;
        r.bhWHRListMax = m ? 0.9f : 0.85f;
        // Without a hip measure, WHR, its level and BAI stay 0.
        if (hip > 0) {
            r.bhWHR = rnd(wa / hip);
            r.bhWHRLevel = r.bhWHR > r.bhWHRListMax ? 1 : 0;
            // Example: hip 100 at 170 cm gives 100 / 2.2165 - 18 ≈ 27.1.
            r.bhBAI = rnd(hip / Math.pow(h / 100, 1.5) - 18);
        }
        // The logarithms need positive arguments, which the guard below ensures before d is used.
        double d = m ? 1.0324 - 0.19077 * Math.log10(wa - ne) + 0.15456 * Math.log10(h)
                : 1.29579 - 0.35004 * Math.log10(wa + hip - ne) + 0.22100 * Math.log10(h);
        // Requires a neck measure, a hip measure for women and a waist above the neck. Example: a
        // man with waist 90, neck 40 and height 180 gets d ≈ 1.0569 and 495 / d - 450 ≈ 18.4 %.
        if (ne > 0 && (m || hip > 0) && wa > ne) r.bhBodyFatRate = rnd(clamp(495 / d - 450, 2, 70));
        return r;
    }

    /** Grip strength (kg): low-grip cut-off (AWGS 2019), age norm, grip/BMI and risk levels. */
    public static GripResult getGripResult(Info info, float grip, AlgType t) {
        GripResult r = new GripResult();
        r.result = check(info);
        // The grip check runs only on a valid Info, so an input error code takes precedence.
        if (r.result == 0 && grip <= 0) r.result = -19;
        if (r.result != 0) return r;
        boolean m = info.bhSex == 1;
        // The age norm falls 0.6 % per year over 40; a 60-year-old man gets 51 × 0.88 = 44.88.
        double bmi = info.bhWeightKg / sq(info.bhHeightCm / 100), norm = (m ? 51 : 31) * (1 - 0.006 * Math.max(0, info.bhAge - 40));
        r.bhGripLevel1 = m ? 28 : 18;
        // Level2 is kept at least 1 kg above the low-grip cut-off.
        r.bhGripLevel2 = rnd(Math.max(norm, r.bhGripLevel1 + 1));
        r.bhGripEnd = rnd(r.bhGripLevel2 * 1.5);
        r.bhGripSMI = rnd(grip / bmi);
        boolean low = grip < r.bhGripLevel1;
        // 0 when grip reaches Level1; 1 when it is below; 2 when it is below and grip/BMI also
        // falls under 1.0 for men or 0.56 for women.
        r.bhSarcopeniaRiskLevel = low ? (r.bhGripSMI < (m ? 1.0 : 0.56) ? 2 : 1) : 0;
        r.bhHealthRiskLevel = low ? 2 : grip < r.bhGripLevel2 ? 1 : 0;
        return r;
    }

    // ---- computation ----

    static int check(Info in) {
        // The order of the tests decides which code is reported when several fail; sex 2 with age
        // 5 gives -14. All bounds are inclusive.
        InfoStandard s = getInfoStandard(null);
        if (in.bhSex != 0 && in.bhSex != 1) return -14;
        if (in.bhAge < s.ageMin || in.bhAge > s.ageMax) return -15;
        if (in.bhHeightCm < s.heightCmMin || in.bhHeightCm > s.heightCmMax) return -16;
        if (in.bhWeightKg < s.weightKgMin || in.bhWeightKg > s.weightKgMax) return -17;
        // Activity levels 0 to 5 pass.
        return in.bhActivityLevel < 0 || in.bhActivityLevel > PAL.length ? -18 : 0;
    }

    /**
     * The returned code is also stored in result.
     */
    private static int four(Object o, Info in, double z50, double z100, int hr) {
        int r = check(in);
        if (r == 0) {
            // A 100 kHz value of 0 is allowed and means "use the 50 kHz value"; only both at 0
            // gives -20.
            r = z50 == 0 && z100 == 0 ? -20 : z50 < 150 || z50 > 1500 || z100 < 0 || z100 > 1500 ? -19 : 0;
            // On an impedance error, basic() still fills the values that need no impedance. On an
            // input error only result is written.
            if (r == 0) comp(o, in, z50, z100 > 0 ? z100 : z50, hr); else basic(o, in, hr);
        }
        put(o, "result", r);
        return r;
    }

    /** Deurenberg 1991 fat-free mass; invZ = 1/impedance (0 gives the part not from impedance). */
    private static double ffm(Info in, double invZ) {
        // Example: a man aged 30, 175 cm, 70 kg, with 500 ohm gives 20.825 + 26.845 + 19.11 - 3.81
        // + 4.56 - 12.44 = 55.09 kg.
        return 0.340 * sq(in.bhHeightCm) * invZ + 0.1534 * in.bhHeightCm + 0.273 * in.bhWeightKg - 0.127 * in.bhAge + 4.56 * in.bhSex - 12.44;
    }

    /** Values that need no impedance: BMI, ideal weight, Mifflin BMR, activity BMR, heart-rate values. */
    private static void basic(Object o, Info in, int hr) {
        // The ideal weight is the weight at BMI 22.
        double h = in.bhHeightCm, w = in.bhWeightKg, a = in.bhAge, ideal = 22 * sq(h / 100);
        put(o, "bhBMI", w / sq(h / 100));
        put(o, "bhIdealWeightKg", ideal);
        put(o, "bhWeightKgCon", ideal - w);
        // Percent above (positive) or below the ideal weight.
        put(o, "bhObesity", (w / ideal - 1) * 100);
        bmr(o, in, 10 * w + 6.25 * h - 5 * a + (in.bhSex == 1 ? 5 : -161));
        // The fat-burning band is 60-70 % of the reserve between resting and maximum rate.
        // Example: age 30 at rest 70 has a max of 187, giving 140 to 152.
        double max = 208 - 0.7 * a, rest = hr > 0 ? hr : 0;
        put(o, "bhFatBurningHeartRateLow", rest + 0.6 * (max - rest));
        put(o, "bhFatBurningHeartRateHigh", rest + 0.7 * (max - rest));
        // Example: a rate of 70 at age 30 gives 70 × 42 / 1000 = 2.94; without a rate it is 0.
        put(o, "bhCI", hr > 0 ? hr * (45 - 0.1 * a) / 1000 : 0);
    }

    private static void bmr(Object o, Info in, double bmr) {
        put(o, "bhBMR", bmr);
        // bhAMR and bhDCI get the same value.
        put(o, "bhAMR", bmr * PAL[Math.max(1, in.bhActivityLevel) - 1]);
        put(o, "bhDCI", bmr * PAL[Math.max(1, in.bhActivityLevel) - 1]);
    }

    /** Whole-body composition from the impedance z (fat-free mass, muscle) and zt (water); returns {fat, muscle, water}. */
    private static double[] comp(Object o, Info in, double z, double zt, int hr) {
        // basic() runs first so the impedance-based BMR below overwrites its weight-only BMR.
        basic(o, in, hr);
        boolean m = in.bhSex == 1;
        double a = in.bhAge, h = in.bhHeightCm, w = in.bhWeightKg, h2 = h * h;
        // Fat-free mass is held to 30-97 % of weight. For the 55.09 kg example, fat is 14.91 kg,
        // or 21.3 %.
        double ffm = clamp(ffm(in, 1 / z), 0.3 * w, 0.97 * w), fat = w - ffm, fr = fat / w * 100;
        // Body water is held to 70-74.5 % of fat-free mass, and protein is what remains after
        // water and mineral.
        double tbw = clamp(m ? 1.20 + 0.45 * h2 / zt + 0.18 * w : 3.75 + 0.45 * h2 / zt + 0.11 * w, 0.70 * ffm, 0.745 * ffm);
        // muscle is fat-free mass minus bone, so it includes water and protein.
        double mineral = 0.068 * ffm, bone = 0.83 * mineral, protein = ffm - tbw - mineral, muscle = ffm - bone;
        // Skeletal muscle is held between 20 % of weight and total muscle.
        double smm = clamp(0.401 * h2 / z + 3.825 * in.bhSex - 0.071 * a + 5.102, 0.2 * w, muscle);
        // The visceral share grows with age. In the example (man of 30, 14.91 kg fat) it is 16 %,
        // giving 2.39 kg and a VFAL of 8.4.
        double visceral = fat * (m ? 0.10 + 0.002 * a : 0.05 + 0.0015 * a), vfal = clamp(3.5 * visceral, 1, 30);
        Map<String, double[]> s = ranges(in);
        double bmi = w / sq(h / 100), smr = smm / w * 100;
        put(o, "bhBodyFatKg", fat); put(o, "bhBodyFatRate", fr); put(o, "bhBodyFatFreeMassKg", ffm);
        put(o, "bhWaterKg", tbw); put(o, "bhWaterRate", tbw / w * 100);
        put(o, "bhMineralKg", mineral); put(o, "bhMineralRate", mineral / w * 100);
        put(o, "bhBoneKg", bone); put(o, "bhBoneRate", bone / w * 100);
        put(o, "bhProteinKg", protein); put(o, "bhProteinRate", protein / w * 100);
        put(o, "bhMuscleKg", muscle); put(o, "bhMuscleRate", muscle / w * 100);
        put(o, "bhSkeletalMuscleKg", smm); put(o, "bhSkeletalMuscleRate", smr);
        put(o, "bhBodyFatSubCutKg", fat - visceral); put(o, "bhBodyFatSubCutRate", (fat - visceral) / w * 100);
        put(o, "bhVFAL", vfal);
        bmr(o, in, 370 + 21.6 * ffm);
        double[] f = s.get("bhBodyFatRate"), b = s.get("bhBMI"), sm = s.get("bhSkeletalMuscleRate"), mk = s.get("bhMuscleKg");
        // fc: 0 above the fat maximum, 1 within range, 2 below it. mc: 0 below the skeletal-muscle
        // minimum, 1 within, 2 above. High fat with low muscle gives body type 1.
        int fc = fr > f[2] ? 0 : fr >= f[0] ? 1 : 2, mc = smr < sm[0] ? 0 : smr <= sm[2] ? 1 : 2;
        put(o, "bhBodyType", fc * 3 + mc + 1);
        // The penalty weighs how far fat rate and BMI lie outside their ranges, VFAL above 9 and
        // muscle rate under its minimum. The score is then held to 40-100.
        double pen = 2 * out(fr, f) + 3 * out(bmi, b) + 2 * Math.max(0, vfal - 9) + 1.5 * Math.max(0, sm[0] - smr);
        put(o, "bhBodyScore", clamp(100 - pen, 40, 100));
        // Body age moves with fat and muscle relative to standard and stays within 10 years of the
        // real age, never below 10.
        put(o, "bhBodyAge", clamp(a + 0.5 * (fr - f[1]) + 0.5 * Math.max(0, vfal - 9) - 0.3 * (smr - sm[1]), Math.max(10, a - 10), a + 10));
        put(o, "bhMuscleStorageLevel", muscle / mk[1] * 100);
        // The muscle score is 60 at the range minimum, 100 at the maximum, linear between and
        // clipped to 0-100.
        put(o, "bhMuscleScore", clamp(60 + 40 * (smr - sm[0]) / (sm[2] - sm[0]), 0, 100));
        put(o, "bhMuscleMassIndex", smm / sq(h / 100));
        // VFAL bands give 0-3, plus 1 when BMI is 4 or more above the range maximum (28 internal,
        // 29 external), capped at 3.
        put(o, "bhFattyLiverLevel", Math.min(3, (vfal <= 9 ? 0 : vfal <= 14 ? 1 : vfal <= 19 ? 2 : 3) + (bmi >= b[2] + 4 ? 1 : 0)));
        // The ideal fat mass is the standard weight (BMI 22) times the standard fat rate.
        double idealFat = s.get("bhWeightKg")[1] * f[1] / 100;
        put(o, "bhBodyFatKgCon", idealFat - fat);
        put(o, "bhMuscleKgCon", mk[1] - muscle);
        // eight() reads these three values to split fat and muscle over segments and derive
        // extracellular water.
        return new double[]{fat, muscle, tbw};
    }

    /**
     * The order matches the impedance arrays in eight() and the field-name suffixes, e.g.
     * bhMuscleKgLeftArm.
     */
    private static final String[] SEG = {"LeftArm", "RightArm", "LeftLeg", "RightLeg", "Trunk"};

    /** Eight electrodes: whole body = mean arm + trunk + mean leg; lean and fat split over the segments by impedance. */
    private static void eight(EightElectrodeResult o, Info in, EnImpedance e, int hr, double scale) {
        int r = check(in);
        double[] z20 = {e.bhZ20KhzLeftArm, e.bhZ20KhzRightArm, e.bhZ20KhzLeftLeg, e.bhZ20KhzRightLeg, e.bhZ20KhzTrunk};
        double[] z100 = {e.bhZ100KhzLeftArm, e.bhZ100KhzRightArm, e.bhZ100KhzLeftLeg, e.bhZ100KhzRightLeg, e.bhZ100KhzTrunk};
        // Example: arms 300 and 300, legs 250 and 250, trunk 25 give 300 + 250 + 25 = 575.
        double wb20 = (z20[0] + z20[1]) / 2 + (z20[2] + z20[3]) / 2 + z20[4], wb100 = (z100[0] + z100[1]) / 2 + (z100[2] + z100[3]) / 2 + z100[4];
        if (r == 0) {
            double min = 1e9, sum = 0;
            for (int i = 0; i < 5; i++) { min = Math.min(min, Math.min(z20[i], z100[i])); sum += z20[i] + z100[i]; }
            // Any segment at 0 or below, a whole-body 100 kHz value under 150 or a 20 kHz value
            // over 1500 gives -19.
            r = sum == 0 ? -20 : min <= 0 || wb100 < 150 || wb20 > 1500 ? -19 : 0;
            if (r != 0) basic(o, in, hr);
        }
        o.result = r;
        if (r != 0) return;
        // The geometric mean of both frequencies drives fat-free mass and muscle, and 100 kHz
        // drives water. scale comes from getResultEightEleMemory, or is 1.
        double[] c = comp(o, in, Math.sqrt(wb20 * wb100) * scale, wb100 * scale, hr);
        boolean m = in.bhSex == 1;
        double w = in.bhWeightKg, h = in.bhHeightCm, fat = c[0], muscle = c[1];
        // Extracellular water is 30-50 % of body water. With wb100 500 and wb20 575 the share is
        // 0.43 × 0.87 = 0.374.
        double ecw = c[2] * clamp(0.43 * wb100 / wb20, 0.3, 0.5);
        put(o, "bhWaterECWKg", ecw); put(o, "bhWaterICWKg", c[2] - ecw); put(o, "bhCellMassKg", (c[2] - ecw) / 0.7);
        // Muscle is split in proportion to lean[i] / sqrt(z20 × z100), so lower impedance draws
        // more. Fat uses fixed shares per segment.
        double[] lean = {1.6, 1.6, 3.9, 3.9, 1.0}, fatShare = {0.05, 0.05, m ? 0.15 : 0.18, m ? 0.15 : 0.18, m ? 0.6 : 0.54};
        double[] stdLean = {0.065, 0.065, 0.19, 0.19, 0.49}, seg = new double[5], segFat = new double[5];
        double tot = 0;
        for (int i = 0; i < 5; i++) tot += lean[i] / Math.sqrt(z20[i] * z100[i]);
        Map<String, double[]> s = ranges(in);
        double stdMuscle = s.get("bhMuscleKg")[1], stdFat = s.get("bhBodyFatKg")[1];
        for (int i = 0; i < 5; i++) {
            seg[i] = muscle * lean[i] / Math.sqrt(z20[i] * z100[i]) / tot;
            // i ^ 1 pairs left and right (0 with 1, 2 with 3); the trunk pairs with itself.
            int j = i < 4 ? i ^ 1 : i;
            // A limb with higher 20 kHz impedance than its pair gets more fat. Left 330 against
            // right 300 scales its share by 660 / 630 ≈ 1.048.
            segFat[i] = fat * fatShare[i] * (i < 4 ? 2 * z20[i] / (z20[i] + z20[j]) : 1);
            put(o, "bhMuscleKg" + SEG[i], seg[i]);
            put(o, "bhBodyFatKg" + SEG[i], segFat[i]);
            put(o, "bhBodyFatRate" + SEG[i], segFat[i] / (segFat[i] + seg[i]) * 100);
            // The ratio is segment muscle against the standard muscle mass times that segment's
            // standard lean fraction, in percent.
            put(o, "bhMuscle" + SEG[i] + "StandardRatio", seg[i] / (stdMuscle * stdLean[i]) * 100);
            put(o, "bhBodyFat" + SEG[i] + "StandardRatio", segFat[i] / (stdFat * fatShare[i]) * 100);
        }
        // Uses the four limbs only.
        put(o, "bhSMI", (seg[0] + seg[1] + seg[2] + seg[3]) / sq(h / 100));
        // The trunk is modelled as a cylinder 30 % of height long, the thighs as cylinders 48 % of
        // height long scaled by 1.35.
        double trunk = cyl(seg[4] + segFat[4], 0.30 * h), thigh = 1.35 * cyl((seg[2] + segFat[2] + seg[3] + segFat[3]) / 2, 0.48 * h);
        double waist = trunk * (m ? 0.95 : 0.86), hip = 0.5 * trunk + (m ? 0.9 : 1.05) * thigh;
        put(o, "bhWaistCircumference", waist); put(o, "bhHipCircumference", hip); put(o, "bhWHR", waist / hip);
        // The neck is modelled as 2.5 % of weight spread over 7 % of height.
        put(o, "bhChestCircumference", trunk * (m ? 1.05 : 1.0)); put(o, "bhNeckCircumference", 0.9 * cyl(0.025 * w, 0.07 * h));
        put(o, "bhLeftArmCircumference", 1.1 * cyl(seg[0] + segFat[0], 0.33 * h));
        put(o, "bhRightArmCircumference", 1.1 * cyl(seg[1] + segFat[1], 0.33 * h));
        put(o, "bhLeftThighCircumference", 1.35 * cyl(seg[2] + segFat[2], 0.48 * h));
        put(o, "bhRightThighCircumference", 1.35 * cyl(seg[3] + segFat[3], 0.48 * h));
    }

    /** Circumference (cm) of a cylinder of the given mass (kg, density 1.05) and length (cm). */
    private static double cyl(double kg, double len) { return 2 * Math.sqrt(Math.PI * kg * 1000 / 1.05 / len); }

    /** Reference ranges {min, standard, max} by sex, age, height, weight and nationality. */
    static Map<String, double[]> ranges(Info in) {
        boolean m = in.bhSex == 1, cn = !"external".equals(in.bhNationality);
        // Uses the same visceral share as comp(), so the subcutaneous ranges match the computed
        // values.
        double a = in.bhAge, w = in.bhWeightKg, h2 = sq(in.bhHeightCm / 100), vs = m ? 0.10 + 0.002 * a : 0.05 + 0.0015 * a;
        Map<String, double[]> s = new LinkedHashMap<>();
        // The BMI maximum is 24 for internal and 25 for external users.
        double[] bmi = {18.5, 22, cn ? 24 : 25};
        s.put("bhBMI", bmi);
        s.put("bhWeightKg", mul(bmi, h2));
        double ideal = 22 * h2;
        // Age groups: under 40, 40-59, 60 and over.
        double[] fr = a < 40 ? (m ? new double[]{8, 14, 20} : new double[]{21, 27, 33}) : a < 60 ? (m ? new double[]{11, 16.5, 22} : new double[]{23, 28.5, 34})
                : (m ? new double[]{13, 19, 25} : new double[]{24, 30, 36});
        s.put("bhBodyFatRate", fr);
        s.put("bhBodyFatKg", mul(fr, w / 100));
        s.put("bhBodyFatSubCutRate", mul(fr, 1 - vs));
        s.put("bhBodyFatSubCutKg", mul(fr, (1 - vs) * w / 100));
        // Bone mass comes from weight bands by sex, with ±10 % limits.
        double bone = m ? (w < 60 ? 2.5 : w < 75 ? 2.9 : 3.2) : (w < 45 ? 1.8 : w < 60 ? 2.2 : 2.5), br = bone / w * 100;
        s.put("bhBoneKg", new double[]{bone * 0.9, bone, bone * 1.1});
        s.put("bhBoneRate", new double[]{br * 0.9, br, br * 1.1});
        // Mineral is bone / 0.83, the inverse of comp()'s bone share.
        s.put("bhMineralKg", new double[]{bone / 0.83 * 0.9, bone / 0.83, bone / 0.83 * 1.1});
        s.put("bhMineralRate", new double[]{br / 0.83 * 0.9, br / 0.83, br / 0.83 * 1.1});
        // Reversed, so that the highest fat rate gives the lowest muscle rate.
        double[] mr = {100 - fr[2] - br, 100 - fr[1] - br, 100 - fr[0] - br};
        s.put("bhMuscleRate", mr);
        s.put("bhMuscleKg", mul(mr, w / 100));
        // Based on the ideal weight (BMI 22), not the actual weight.
        s.put("bhBodyFatFreeMassKg", new double[]{ideal * (1 - fr[2] / 100), ideal * (1 - fr[1] / 100), ideal * (1 - fr[0] / 100)});
        double[] water = m ? new double[]{55, 60, 65} : new double[]{45, 52.5, 60}, tbw = mul(water, w / 100);
        s.put("bhWaterRate", water);
        s.put("bhWaterKg", tbw);
        s.put("bhWaterECWKg", new double[]{0.36 * tbw[0], 0.38 * tbw[1], 0.40 * tbw[2]});
        s.put("bhWaterICWKg", new double[]{0.60 * tbw[0], 0.62 * tbw[1], 0.64 * tbw[2]});
        s.put("bhCellMassKg", new double[]{0.60 * tbw[0] / 0.7, 0.62 * tbw[1] / 0.7, 0.64 * tbw[2] / 0.7});
        double[] pr = m ? new double[]{16, 18, 20} : new double[]{14, 16, 18};
        s.put("bhProteinRate", pr);
        s.put("bhProteinKg", mul(pr, w / 100));
        // The skeletal-muscle band drops 0.1 point per year over 40.
        double dec = 0.1 * Math.max(0, a - 40);
        double[] sm = m ? new double[]{33.3 - dec, 38.4 - dec, 43.5 - dec} : new double[]{25.1 - dec, 30.6 - dec, 36.1 - dec};
        s.put("bhSkeletalMuscleRate", sm);
        s.put("bhSkeletalMuscleKg", mul(sm, w / 100));
        s.put("bhVFAL", new double[]{1, 5, 9});
        // The BMR range uses the Mifflin formula at the ideal weight. The activity level is
        // clamped to 1-5 here.
        double mif = 10 * ideal + 6.25 * in.bhHeightCm - 5 * a + (m ? 5 : -161), pal = PAL[Math.max(1, Math.min(5, in.bhActivityLevel)) - 1];
        double[] bmr = {mif * 0.9, mif, mif * 1.1};
        s.put("bhBMR", bmr);
        s.put("bhBMRLevel", bmr);
        s.put("bhAMR", mul(bmr, pal));
        s.put("bhHeartRate", new double[]{60, 80, 100});
        s.put("bhCI", new double[]{2.5, 3.25, 4.0});
        s.put("bhMuscleStorageLevel", new double[]{90, 100, 110});
        s.put("bhMuscleScore", new double[]{60, 80, 100});
        s.put("bhMuscleMassIndex", m ? new double[]{9, 11, 13} : new double[]{6, 7, 9});
        s.put("bhObesity", new double[]{-10, 0, 10});
        s.put("bhWHR", m ? new double[]{0.8, 0.85, 0.9} : new double[]{0.7, 0.775, 0.85});
        s.put("bhBodyFatStandardRatio", new double[]{80, 120, 160});
        s.put("bhMuscleArmStandardRatio", new double[]{90, 100, 110});
        s.put("bhMuscleTrunkLegStandardRatio", new double[]{90, 100, 110});
        return s;
    }

    /** Fills every *ListMin/Standard/Max/Start/End (and RateToKg, Thin, BelowMin, OverMax) field the holder has. */
    private static void standard(Object o, Info in) {
        // On an input error only result is written.
        int r = check(in);
        put(o, "result", r);
        if (r != 0) return;
        // Each triple expands into five fields. For internal BMI (18.5, 22, 24) the span is 5.5,
        // so Start is 13 and End is 29.5; Start never goes below 0.
        for (Map.Entry<String, double[]> e : ranges(in).entrySet()) {
            String n = e.getKey();
            double[] v = e.getValue();
            double span = v[2] - v[0];
            put(o, n + "ListMin", v[0]); put(o, n + "ListStandard", v[1]); put(o, n + "ListMax", v[2]);
            put(o, n + "ListStart", Math.max(0, v[0] - span)); put(o, n + "ListEnd", v[2] + span);
            // Rate names also get kg bounds at the user's weight.
            if (n.endsWith("Rate")) { put(o, n + "ToKgListMin", v[0] * in.bhWeightKg / 100); put(o, n + "ToKgListMax", v[2] * in.bhWeightKg / 100); }
        }
        double[] f = ranges(in).get("bhBodyFatRate");
        // For men under 40: Thin is 4.8 and OverMax is 20 + 6 = 26.
        put(o, "bhBodyFatRateListThin", f[0] * 0.6); put(o, "bhBodyFatRateListBelowMin", f[0] * 0.6);
        put(o, "bhBodyFatRateListOverMax", f[2] + (f[2] - f[1]));
        put(o, "bhBodyFatKgListThin", f[0] * 0.6 * in.bhWeightKg / 100);
    }

    /** Sets a public numeric field if the holder has it (int fields rounded, floats to 0.01 below 10 else 0.1). */
    private static void put(Object o, String name, double v) {
        try {
            // getField finds public fields only, inherited ones included.
            Field f = o.getClass().getField(name);
            // Ints are rounded to nearest; every other type goes through rnd() as a float.
            if (f.getType() == int.class) f.setInt(o, (int) Math.round(v)); else f.setFloat(o, rnd(v));
        } catch (NoSuchFieldException ignored) {
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Example: 9.876 becomes 9.88 and 23.46 becomes 23.5.
     */
    private static float rnd(double v) { return (float) (Math.abs(v) < 10 ? Math.round(v * 100) / 100.0 : Math.round(v * 10) / 10.0); }

    private static int limit(int v, int ref, double tol) {
        // The result is clamped into ref × (1 ± tol) and rounded back to an int.
        return ref <= 0 || v <= 0 ? v : (int) Math.round(clamp(v, ref * (1 - tol), ref * (1 + tol)));
    }

    private static String ver(AlgType t) { return t == null || t.algVersion == null || t.algVersion.isEmpty() ? VERSION : t.algVersion; }

    /**
     * Distance outside [min, max]: 0 inside, e.g. 26 against {8, 14, 20} gives 6.
     */
    private static double out(double v, double[] r) { return v < r[0] ? r[0] - v : v > r[2] ? v - r[2] : 0; }

    private static double[] mul(double[] v, double k) { return new double[]{v[0] * k, v[1] * k, v[2] * k}; }

    private static double sq(double v) { return v * v; }

    private static double clamp(double v, double lo, double hi) { return Math.max(lo, Math.min(hi, v)); }
}
