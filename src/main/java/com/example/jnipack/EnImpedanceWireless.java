/*
 * Holds seven integer impedance readings at named frequencies for leg and arm, as public fields.
 */
package com.example.jnipack;

public class EnImpedanceWireless {
    public int bhZ5KhzLeg;//5KHz阻抗值
    public int bhZ25KhzLeg;//25KHz阻抗值
    public int bhZ50KhzLeg;//50KHz阻抗值
    public int bhZ100KhzLeg;//100KHz阻抗值
    public int bhZ250KhzArm;//250KHz阻抗值
    public int bhZ50KhzArm;//50KHz阻抗值
    public int bhZ250KhzLeg;//250KHz阻抗值
}
