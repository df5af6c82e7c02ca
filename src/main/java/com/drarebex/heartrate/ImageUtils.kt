/*
 * Declares an empty singleton object with no members.
 */
package com.drarebex.heartrate

object ImageUtils
