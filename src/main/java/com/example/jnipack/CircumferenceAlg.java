package com.example.jnipack;

/**
 * Results from circumferences; copied by name into XsTapStandardInfo. Ratios: waist/hip (WHR),
 * waist/height (WHtR); US Navy body fat rate; body adiposity index; waist ranges by sex; level 0 = normal.
 */
public class CircumferenceAlg {
    public int result;
    public float bhWHR, bhWHRListMax, bhWHtR, bhWHtRListMax, bhWaistCircumferenceListMax, bhBodyFatRate, bhBAI;
    public int bhWHRLevel, bhWaistLevel;
}
