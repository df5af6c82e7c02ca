package com.example.jnipack;

/** Algorithm type (device family, +10 when the impedance was polarization-corrected) and version. */
public class AlgType {
    public int type;
    public String algVersion;
}
