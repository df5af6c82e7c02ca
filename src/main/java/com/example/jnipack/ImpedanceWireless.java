/*
 * Float counterpart of the integer impedance holder, with the same seven leg and arm frequency
 * readings under DeCode-suffixed names.
 */
package com.example.jnipack;

public class ImpedanceWireless {
    public float bhZ5KhzLegDeCode;//5KHz阻抗值
    public float bhZ25KhzLegDeCode;//25KHz阻抗值
    public float bhZ50KhzLegDeCode;//50KHz阻抗值
    public float bhZ100KhzLegDeCode;//100KHz阻抗值
    public float bhZ250KhzArmDeCode;//250KHz阻抗值
    public float bhZ50KhzArmDeCode;//50KHz阻抗值
    public float bhZ250KhzLegDeCode;//250KHz阻抗值
}
