/*
 * Pairs an IntArray with a Long time; the generated equals compares the arrays by reference.
 */
package com.example.xs_flutter_lib.heartrate

data class IntPair(val data: IntArray, val time: Long)
