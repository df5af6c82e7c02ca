/*
 * Compresses a Bitmap to PNG, a lossless format that ignores the quality argument, then
 * Base64-encodes it. DEFAULT inserts line breaks.
 */
package com.example.xs_flutter_lib.heartrate

import android.graphics.Bitmap
import android.util.Base64

import java.io.ByteArrayOutputStream

object ImageUtils {
    fun bitmapToBase64(bitmap: Bitmap): String {
        val byteArrayOutputStream = ByteArrayOutputStream()
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, byteArrayOutputStream)
        val byteArray = byteArrayOutputStream.toByteArray()

        return Base64.encodeToString(byteArray, Base64.DEFAULT)
    }
}
