/*
 * Declares an empty public class with no fields or methods.
 */
package com.renletor.renletor.calrania;

public class HuaweiStepData {
}
