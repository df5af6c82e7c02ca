package com.example.jnipack;

/** Ideal weight and the weight, muscle and fat changes (kg, + gain, - lose) needed to reach it. */
public class IdealBodyType {
    public float bhIdealWeightKg, bhWeightKgCon, bhMuscleKgCon, bhBodyFatKgCon;
}
