/*
 * Formats a byte as two lowercase hex digits; byte -1 gives ff.
 */
package com.xs.blecheck.compat

internal object HashedDeviceIdFormatter : (Byte) -> CharSequence {
    override fun invoke(byte: Byte): CharSequence = "%02x".format(byte)
}
