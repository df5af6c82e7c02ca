/*
 * Checks relations in the Myndk body-composition results rather than fixed numbers. More impedance
 * at equal weight must mean more fat, and women must read fatter than men. Masses must add up,
 * standard bands must be ordered and bad input must give negative codes. FormulasHelper must copy
 * results into the SDK holders. info builds a person with activity level 2 and nationality
 * "internal", and eight builds an eight-electrode impedance set shifted by k.
 */
package com.example.jnipack;

import static org.junit.Assert.*;

import com.ss.bluetooth.data.XsBodyProInfo;
import com.ss.bluetooth.data.XsTapStandardInfo;
import com.ss.bluetooth.data.XsUserInfo;
import com.ss.bluetooth.utils.FormulasHelper;

import org.junit.Test;

public class MyndkTest {
    /**
     * Sex 1 and 0 are the man and woman compared below, and 2 is used as an invalid sex.
     */
    static Info info(int sex, int age, float height, float weight) {
        Info i = new Info();
        i.bhSex = sex; i.bhAge = age; i.bhHeightCm = height; i.bhWeightKg = weight; i.bhActivityLevel = 2; i.bhNationality = "internal";
        return i;
    }

    /**
     * Each limb value rises by k at both frequencies while the trunk stays at 28 and 23. The left
     * arm reads 10 above the right at 20 kHz and 5 above at 100 kHz.
     */
    static EnImpedance eight(int k) {
        EnImpedance e = new EnImpedance();
        e.bhZ20KhzLeftArm = 330 + k; e.bhZ20KhzRightArm = 320 + k; e.bhZ20KhzLeftLeg = 270 + k; e.bhZ20KhzRightLeg = 265 + k; e.bhZ20KhzTrunk = 28;
        e.bhZ100KhzLeftArm = 290 + k; e.bhZ100KhzRightArm = 285 + k; e.bhZ100KhzLeftLeg = 240 + k; e.bhZ100KhzRightLeg = 235 + k; e.bhZ100KhzTrunk = 23;
        return e;
    }

    @Test
    public void moreImpedanceGivesMoreFatAtSameWeight() {
        Info man = info(1, 30, 175, 70);
        // Same person and weight, with only the two impedance arguments raised from 450 and 400 to
        // 600 and 540. BMI must therefore not move, while fat rises and muscle and water fall.
        FourElectrodeResult low = Myndk.getResultFourEleAlg(man, 450, 400, null), high = Myndk.getResultFourEleAlg(man, 600, 540, null);
        assertEquals(0, low.result);
        assertTrue(high.bhBodyFatRate > low.bhBodyFatRate && high.bhMuscleKg < low.bhMuscleKg && high.bhWaterKg < low.bhWaterKg);
        assertEquals(low.bhBMI, high.bhBMI, 0);
        EightElectrodeResult e1 = Myndk.getResultEightEleAlg(man, eight(0), 70, null), e2 = Myndk.getResultEightEleAlg(man, eight(60), 70, null);
        assertEquals(0, e1.result);
        assertTrue(e2.bhBodyFatRate > e1.bhBodyFatRate && e2.bhMuscleKgLeftArm < e1.bhMuscleKgLeftArm);
        // left arm impedance is higher than the right: less lean there
        assertTrue(e1.bhMuscleKgLeftArm < e1.bhMuscleKgRightArm);
    }

    @Test
    public void menAndWomenDifferAndPartsAddUp() {
        FourElectrodeResult m = Myndk.getResultFourEleAlgDecode(info(1, 30, 165, 60), 550, 70, null);
        FourElectrodeResult w = Myndk.getResultFourEleAlgDecode(info(0, 30, 165, 60), 550, 70, null);
        assertTrue(w.bhBodyFatRate > m.bhBodyFatRate + 3 && w.bhBMR < m.bhBMR);
        // Fat mass plus fat-free mass must come back to the 60 kg weight, and fat-free mass must
        // split into water, protein and mineral, each within 0.15 kg.
        assertEquals(60, w.bhBodyFatKg + w.bhBodyFatFreeMassKg, 0.15);
        assertEquals(w.bhBodyFatFreeMassKg, w.bhWaterKg + w.bhProteinKg + w.bhMineralKg, 0.15);
        FourElectrodeStandard sm = Myndk.getStandardFourEleAlgDecode(info(1, 30, 165, 60), null);
        FourElectrodeStandard sw = Myndk.getStandardFourEleAlgDecode(info(0, 30, 165, 60), null);
        // The woman's lowest standard fat rate may sit less than 1 point under the man's highest,
        // which keeps the female band above the male one.
        assertTrue(sw.bhBodyFatRateListMin > sm.bhBodyFatRateListMax - 1);
    }

    @Test
    public void rangesHold() {
        for (int age : new int[]{20, 50, 70}) for (int sex = 0; sex < 2; sex++) {
            EightElectrodeStandard s = Myndk.getStandardEightEleDecode(info(sex, age, 170, 65), null);
            FourElectrodeStandard f = Myndk.getStandardFourElectrodeDecode(info(sex, age, 170, 65), "");
            assertTrue(f.bhBodyFatRateListThin < f.bhBodyFatRateListMin && f.bhBodyFatRateListMin < f.bhBodyFatRateListStandard
                    && f.bhBodyFatRateListStandard < f.bhBodyFatRateListMax && f.bhBMIListMin < f.bhBMIListMax);
            assertTrue(s.bhWeightKgListMin < 65 && 65 < s.bhWeightKgListMax && s.bhBMRListMin < s.bhBMRListMax && s.bhWaterKgListStart < s.bhWaterKgListMin);
        }
    }

    @Test
    public void invalidInputGivesCallersCodes() {
        assertEquals(-14, Myndk.getResultFourEleAlg(info(2, 30, 175, 70), 500, 0, null).result);
        assertEquals(-15, Myndk.getStandardFourEleAlgDecode(info(1, 120, 175, 70), null).result);
        FourElectrodeResult noImp = Myndk.getResultFourEleAlg(info(1, 30, 175, 70), 0, 0, null);
        // Zero impedance returns -20 but still fills BMI as 70 / 1.75² ≈ 22.9, with the fat rate
        // left at 0.
        assertEquals(-20, noImp.result);
        assertTrue(noImp.bhBMI > 22 && noImp.bhBodyFatRate == 0);
        // An impedance of 5000 gives -19, and so does a zero trunk value in the eight-electrode
        // set.
        assertEquals(-19, Myndk.getResultFourEleAlg(info(1, 30, 175, 70), 5000, 0, null).result);
        EnImpedance broken = eight(0);
        broken.bhZ100KhzTrunk = 0;
        assertEquals(-19, Myndk.getResultEightEleAlg(info(1, 30, 175, 70), broken, 70, null).result);
        try {
            Myndk.getIdealBodyTypeDecode(info(1, 30, 300, 70), 50, 60, 10, 40);
            fail();
        } catch (IllegalArgumentException expected) {
        }
    }

    @Test
    public void memoryPullsTowardsRememberedFatRate() {
        Info man = info(1, 30, 175, 70);
        EightElectrodeResult now = Myndk.getResultEightEleAlg(man, eight(0), 70, null), before = Myndk.getResultEightEleAlg(man, eight(0), 70, null);
        before.bhBodyFatRate += 5;
        // One remembered result 5 points fatter should pull the rate about 2 points (±0.3) above
        // the fresh one.
        EightElectrodeResult r = Myndk.getResultEightEleMemory(man, eight(0), 0, 70, new EightElectrodeResult[]{before}, new Info[]{man}, new int[]{0}, 1, null);
        assertEquals(now.bhBodyFatRate + 2, r.bhBodyFatRate, 0.3);
    }

    @Test
    public void resAdjustLimitsDriftFromReference() {
        FourEleImpedance m = new FourEleImpedance(), ref = new FourEleImpedance();
        m.bhImp50khz = 600; m.bhImp100khz = 480; ref.bhImp50khz = 500; ref.bhImp100khz = 470;
        // The 50 kHz reading of 600 is 100 over its reference of 500 and is expected back at 525.
        // The 100 kHz reading of 480 is only 10 over 470 and is expected unchanged.
        FourEleImpedance r = Myndk.ResAdjust(m, ref, null, 48);
        assertEquals(525, r.bhImp50khz);
        assertEquals(480, r.bhImp100khz);
    }

    @Test
    public void circumferenceResults() {
        Circumference c = new Circumference();
        c.bhWaistCircumference = 95; c.bhHipCircumference = 100; c.bhNeckCircumference = 38;
        CircumferenceAlg r = Myndk.calcCircumferenceAlgDecode(info(1, 30, 175, 80), c);
        // WHR is waist over hip, 95 / 100 = 0.95.
        assertEquals(0.95, r.bhWHR, 0.001);
        assertEquals(1, r.bhWHRLevel);
        assertEquals(1, r.bhWaistLevel);
        assertTrue(r.bhBodyFatRate > 15 && r.bhBodyFatRate < 30);
        c.bhWaistCircumference = 0;
        assertEquals(-19, Myndk.calcCircumferenceAlgDecode(info(1, 30, 175, 80), c).result);
    }

    @Test
    public void resultsReachTheSdkHoldersByName() {
        XsBodyProInfo p = new XsBodyProInfo();
        // Result 0 means the eight-electrode values reached p, which the next line checks by the
        // same bh field names.
        assertEquals(0, FormulasHelper.instance.getBodyCompositionEightElectrodeDecode(info(1, 30, 175, 70), new AlgType(), eight(0), 70, p));
        assertTrue(p.bhBMR > 1000 && p.bhBodyFatRate > 0 && p.bhMuscleKgTrunk > 0 && p.bhWaistCircumference > 0 && p.algVersion != null);
        Circumference c = new Circumference();
        c.bhWaistCircumference = 80; c.bhHipCircumference = 100;
        XsTapStandardInfo t = FormulasHelper.instance.calcCircumferenceAlgDecode(c, new XsUserInfo(1, 0, 30, 165f, 2, 0, 60f, 156));
        assertEquals(0.8, t.bhWHR, 0.001);
    }
}
