/*
 * Declares an empty class with no fields or methods.
 */
package com.xs.base.utils;

public class ZipUtils {
}
