/*
 * Declares an empty class with no fields or methods.
 */
package com.xs.jpush;

public class AppUtil {
}
