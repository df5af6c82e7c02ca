/*
 * Converts a YUV_420_888 camera Image into an opaque ARGB_8888 Bitmap pixel by pixel. Luma comes
 * from plane 0, and chroma comes from planes 1 and 2 at half resolution.
 */
package com.drarebex.heartrate

import android.graphics.Bitmap
import android.graphics.ImageFormat
import android.media.Image

object YuvToRgb {

  fun clamp(value: Int, min: Int, max: Int): Int {
    // Clamps via doubles, so clamp(300, 0, 255) gives 255.0 and then 255.
    return Math.min(Math.max(value.toDouble(), min.toDouble()), max.toDouble())
      .toInt()
  }

  fun convertToBitmap(image: Image): Bitmap {
    if (image.format != ImageFormat.YUV_420_888) {
      throw IllegalArgumentException("Invalid image format")
    }
    val width = image.width
    val height = image.height
    val rgbArray = IntArray(width * height)

    val yBuffer = image.planes[0].buffer
    val uBuffer = image.planes[1].buffer
    val vBuffer = image.planes[2].buffer

    val yRowStride = image.planes[0].rowStride
    val uvRowStride = image.planes[1].rowStride
    val uvPixelStride = image.planes[1].pixelStride

    for (i in 0 until height) {
      for (j in 0 until width) {
        val y = (yBuffer.get(i * yRowStride + j).toInt() and 0xFF)
        // Each 2x2 pixel block shares one chroma sample. For example, pixel row 5, column 7 reads
        // chroma row 2 and column 3 times the pixel stride; plane 2 is indexed with plane 1's
        // strides.
        val u = (uBuffer.get((i / 2) * uvRowStride + (j / 2) * uvPixelStride).toInt() and 0xFF) - 128
        val v = (vBuffer.get((i / 2) * uvRowStride + (j / 2) * uvPixelStride)
          .toInt() and 0xFF) - 128

        // For example, y=100 and v=20 give r = 100 + 27.41, truncated to 127.
        var r = (y + 1.370705f * v).toInt()
        var g = (y - 0.698001f * v - 0.337633f * u).toInt()
        var b = (y + 1.732446f * u).toInt()

        r = clamp(r, 0, 255)
        g = clamp(g, 0, 255)
        b = clamp(b, 0, 255)

        rgbArray[i * width + j] = 0xff000000.toInt() or
                ((r and 0xFF) shl 16) or
                ((g and 0xFF) shl 8) or
                (b and 0xFF)
      }
    }
    return Bitmap.createBitmap(rgbArray, width, height, Bitmap.Config.ARGB_8888)
  }
}
