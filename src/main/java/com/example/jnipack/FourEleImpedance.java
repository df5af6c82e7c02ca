package com.example.jnipack;

/** Four-electrode (foot to foot) impedances in ohm. */
public class FourEleImpedance {
    public int bhImp50khz, bhImp100khz;
}
