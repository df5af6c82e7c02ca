/*
 * Decodes 32-bit impedance words into Ohms and judges them. isPlausible checks a decoded value
 * against an Ohm range. isReliable chains the range checks for the 50k and 100k words with a
 * tolerance test against reference values. A zero word means no reading.
 */
package com.ss.bluetooth.utils;

/**
 * Decodes raw 32-bit impedance words into Ohms.
 */
public final class ImpedanceUtil {
    private static final float MIN_OHM_50K = 120f;
    private static final float MAX_OHM_50K = 1200f;
    private static final float MIN_OHM_100K = 80f;
    private static final float MAX_OHM_100K = 1200f;
    private static final float MAX_RAW_DIFF_RATIO = 0.35f;

    private ImpedanceUtil() {}

    public static Float decodeOhm(final int rawImpedance) {
        if (rawImpedance == 0) {
            return null;
        }
        // Bytes are reordered before being read as IEEE 754 float bits: raw 0xAABBCCDD becomes
        // 0xCCDDAABB. The float is then divided by ten to give Ohms.
        final float value = Float.intBitsToFloat(
                (((rawImpedance >> 24) & 0xFF) << 8)
                        | ((rawImpedance >> 16) & 0xFF)
                        | (((rawImpedance & 0xFF) << 16))
                        | (((rawImpedance >> 8) & 0xFF) << 24)) / 10f;
        // Bit patterns that decode to NaN, infinity, zero or a negative value all yield null, so
        // callers only ever see positive Ohms.
        if (Float.isNaN(value) || Float.isInfinite(value) || value <= 0f) {
            return null;
        }
        return value;
    }

    public static boolean isPlausible(final int rawImpedance) {
        return isPlausible(rawImpedance, MIN_OHM_50K, MAX_OHM_50K);
    }

    public static boolean isPlausible(final int rawImpedance,
                                      final float minOhm,
                                      final float maxOhm) {
        final Float ohm = decodeOhm(rawImpedance);
        if (ohm == null) {
            return false;
        }
        return ohm >= minOhm && ohm <= maxOhm;
    }

    public static boolean isReliable(final int phaseDecodedOhm50k,
                                     final int phaseDecodedOhm100k,
                                     final int rawImpedance50k,
                                     final int rawImpedance100k) {
        if (phaseDecodedOhm50k == 0) {
            return true;
        }
        if (!isPlausible(phaseDecodedOhm50k, MIN_OHM_50K, MAX_OHM_50K)) {
            return false;
        }
        // A zero 100k word is skipped here and again in isCloseToRaw, so a missing 100k reading
        // never fails the check.
        if (phaseDecodedOhm100k != 0
                && !isPlausible(phaseDecodedOhm100k, MIN_OHM_100K, MAX_OHM_100K)) {
            return false;
        }
        return isCloseToRaw(phaseDecodedOhm50k, rawImpedance50k, MIN_OHM_50K, MAX_OHM_50K)
                && isCloseToRaw(phaseDecodedOhm100k, rawImpedance100k, MIN_OHM_100K, MAX_OHM_100K);
    }

    private static boolean isCloseToRaw(final int decodedRawWord,
                                        final int reference,
                                        final float minOhm,
                                        final float maxOhm) {
        // A missing word or a non-positive reference disables the comparison and passes.
        if (decodedRawWord == 0 || reference <= 0) {
            return true;
        }
        if (!isPlausible(decodedRawWord, minOhm, maxOhm)) {
            return false;
        }
        final Float decoded = decodeOhm(decodedRawWord);
        if (decoded == null) {
            return false;
        }
        // Tolerance scales with the reference: for a reference of 500, the decoded value must lie
        // within 325 to 675.
        return Math.abs(decoded - reference) <= reference * MAX_RAW_DIFF_RATIO;
    }
}
