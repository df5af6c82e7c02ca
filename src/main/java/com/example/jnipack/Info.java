package com.example.jnipack;

/** User input of every algorithm: sex 1 = male, 0 = female; nationality "internal" or "external". */
public class Info {
    public int bhAge, bhSex, bhActivityLevel;
    public float bhHeightCm, bhWeightKg;
    public String bhNationality;
}
