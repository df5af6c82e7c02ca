/*
 * Turns packed Int impedance values into Floats: decryptImpedanceList maps each entry, keeping
 * order and size, through makeRealBodyImpedance, which reorders the bytes, reads them as IEEE-754
 * float bits and divides by 10.
 */
package com.ss.bluetooth.blecore.scans.constants

object ImpedanceDecryptUtils {

    fun decryptImpedanceList(encryptedList: List<Int>): List<Float> {
        return encryptedList.map { encryptedImpedance ->
            makeRealBodyImpedance(encryptedImpedance)
        }
    }

    /**
     * 将阻抗解析为真实值：
     */
    fun makeRealBodyImpedance(impedance: Int): Float {
        // 有负数转正数，取正确的4个字节
        val bytes = byteArrayOf(
            (impedance shr 24 and 0xFF).toByte(),
            (impedance shr 16 and 0xFF).toByte(),
            (impedance shr 8 and 0xFF).toByte(),
            (impedance and 0xFF).toByte()
        )

        // 交换高低字节
        val impedanceHex = bytes.joinToString("") { "%02X".format(it) }
        // Rebuilds the value in byte order 2, 3, 0, 1, which swaps the 16-bit halves; for example
        // 0x4000459C becomes 0x459C4000.
        val impedanceNew = ((impedanceHex.substring(0, 2).toLong(16) shl 8) or
                (impedanceHex.substring(2, 4).toLong(16) shl 0) or
                (impedanceHex.substring(4, 6).toLong(16) shl 24) or
                (impedanceHex.substring(6, 8).toLong(16) shl 16)).toInt()

        // 0x459C4000 is the float 5000.0, so that example returns 500.0.
        return java.lang.Float.intBitsToFloat(impedanceNew) / 10f
    }
}
