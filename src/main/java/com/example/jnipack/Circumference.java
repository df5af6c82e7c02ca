package com.example.jnipack;

/** Tape-measured circumferences in cm (filled by Gson from the caller's "circumference" object). */
public class Circumference {
    public float bhChestCircumference, bhWaistCircumference, bhRightArmCircumference, bhLeftArmCircumference,
            bhRightThighCircumference, bhLeftThighCircumference, bhNeckCircumference, bhHipCircumference;
}
