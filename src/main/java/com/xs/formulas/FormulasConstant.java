/*
 * Operation-name strings for the info-standard and four-electrode decode calls; each value matches
 * its field name.
 */
package com.xs.formulas;

public class FormulasConstant {
    public static final String getInfoStandard = "getInfoStandard";
    //四电极
    public static final String getStandardFourEleAlgDecode = "getStandardFourEleAlgDecode";
    public static final String getResultFourEleAlgDecode = "getResultFourEleAlgDecode";
}
