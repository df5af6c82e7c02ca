package com.example.jnipack;

/** Eight-electrode segment impedances (ohm) at 20 kHz and 100 kHz. */
public class EnImpedance {
    public int bhZ20KhzLeftArm, bhZ20KhzRightArm, bhZ20KhzLeftLeg, bhZ20KhzRightLeg, bhZ20KhzTrunk;
    public int bhZ100KhzLeftArm, bhZ100KhzRightArm, bhZ100KhzLeftLeg, bhZ100KhzRightLeg, bhZ100KhzTrunk;
}
