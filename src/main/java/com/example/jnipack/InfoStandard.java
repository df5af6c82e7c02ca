package com.example.jnipack;

/** Input bounds an algorithm type accepts. */
public class InfoStandard {
    public int ageMin, ageMax;
    public float heightCmMin, heightCmMax, weightKgMin, weightKgMax;
}
