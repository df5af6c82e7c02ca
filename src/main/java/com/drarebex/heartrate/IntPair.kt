/*
 * Pairs an int array with a long time; data-class equality compares the array by reference.
 */
package com.drarebex.heartrate

data class IntPair(val data: IntArray, val time: Long)
