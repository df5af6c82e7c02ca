/*
 * Turns an image file or bitmap into a fixed 58x58 RGB565 payload. convertToRgb565 decodes the
 * file and hands the bitmap to convertBitmapToRgb565. That method calls prepareCanvas to copy or
 * stretch the image onto a new 58x58 bitmap with every pixel forced opaque. It then reads the
 * pixels back and packs each one into two little-endian bytes. Each step recycles only the bitmaps
 * it created itself.
 */
package com.ss.bluetooth.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.ss.bluetooth.sscore.log.BleLog;

import java.io.File;
import java.util.Arrays;

/**
 * Converts ARGB_8888 bitmaps to 58x58 RGB565 (little-endian) byte arrays.
 * <p>
 * Images with alpha &lt; 255 are alpha-blended onto an opaque white canvas before
 * the byte-level RGB565 encoding.
 */
public final class Rgb565Converter {

    private static final String TAG = "Rgb565Converter";

    public static final int TARGET_IMAGE_WIDTH = 58;
    public static final int TARGET_IMAGE_HEIGHT = 58;
    /**
     * Two bytes per pixel: 58 * 58 * 2 = 6728 bytes, the length of every successful result.
     */
    public static final int TARGET_IMAGE_BYTES =
            TARGET_IMAGE_WIDTH * TARGET_IMAGE_HEIGHT * 2;
    private static final int OPAQUE_WHITE = 0xFFFFFFFF;
    private static final int ALPHA_MASK = 0xFF000000;

    private Rgb565Converter() {
    }

    @SuppressWarnings("unused")
    public static boolean isAvailable() {
        return true;
    }

    public static byte[] convertToRgb565(final String imageFilePath) {
        if (imageFilePath == null || imageFilePath.isEmpty()) {
            BleLog.warn(TAG, "convertToRgb565: imageFilePath is null or empty", null);
            return null;
        }
        final File file = new File(imageFilePath);
        if (!file.exists() || !file.canRead()) {
            BleLog.warn(TAG, "convertToRgb565: file not readable:" + imageFilePath, null);
            return null;
        }
        // decodeFile yields null for data it cannot decode, which is logged and returned as null
        // like the other failures.
        final Bitmap original = BitmapFactory.decodeFile(file.getAbsolutePath());
        if (original == null) {
            BleLog.warn(TAG, "convertToRgb565: cannot decode bitmap:" + imageFilePath, null);
            return null;
        }
        try {
            return convertBitmapToRgb565(original);
        } finally {
            // The decoded bitmap is created here, so it is recycled here even if the conversion
            // throws.
            original.recycle();
        }
    }

    public static byte[] convertBitmapToRgb565(final Bitmap sourceBitmap) {
        if (sourceBitmap == null) {
            return null;
        }
        // prepareCanvas always returns a newly created 58x58 bitmap, so the pixel array below
        // always holds 3364 entries.
        final Bitmap ready = prepareCanvas(sourceBitmap);
        try {
            final int pixelCount = ready.getWidth() * ready.getHeight();
            final int[] argbPixels = new int[pixelCount];
            ready.getPixels(argbPixels, 0, ready.getWidth(), 0, 0,
                    ready.getWidth(), ready.getHeight());
            return encodeRgb565(argbPixels);
        } finally {
            // Only bitmaps made by prepareCanvas are recycled; the caller keeps ownership of
            // sourceBitmap.
            if (ready != sourceBitmap) {
                ready.recycle();
            }
        }
    }

    // ---- internal helpers ----

    static Bitmap prepareCanvas(final Bitmap sourceBitmap) {
        final int srcW = sourceBitmap.getWidth();
        final int srcH = sourceBitmap.getHeight();

        final Bitmap canvas = Bitmap.createBitmap(
                TARGET_IMAGE_WIDTH, TARGET_IMAGE_HEIGHT, Bitmap.Config.ARGB_8888);
        int[] whitePixels = new int[TARGET_IMAGE_WIDTH * TARGET_IMAGE_HEIGHT];
        Arrays.fill(whitePixels, OPAQUE_WHITE);
        canvas.setPixels(whitePixels, 0, TARGET_IMAGE_WIDTH,
                0, 0, TARGET_IMAGE_WIDTH, TARGET_IMAGE_HEIGHT);

        // Input that is already 58x58 is copied directly without a scaling pass.
        if (srcW == TARGET_IMAGE_WIDTH && srcH == TARGET_IMAGE_HEIGHT) {
            final int[] srcPixels = new int[srcW * srcH];
            sourceBitmap.getPixels(srcPixels, 0, srcW, 0, 0, srcW, srcH);
            forceOpaqueAndWrite(canvas, srcPixels, srcW, srcH, 0, 0);
            return canvas;
        }

        // Other sizes are stretched to exactly 58x58 with filtering, so the aspect ratio is not
        // kept; a 116x58 image is squeezed horizontally by half.
        final Bitmap scaled = Bitmap.createScaledBitmap(
                sourceBitmap, TARGET_IMAGE_WIDTH, TARGET_IMAGE_HEIGHT, true);
        final int[] scaledPixels = new int[TARGET_IMAGE_WIDTH * TARGET_IMAGE_HEIGHT];
        scaled.getPixels(scaledPixels, 0, TARGET_IMAGE_WIDTH,
                0, 0, TARGET_IMAGE_WIDTH, TARGET_IMAGE_HEIGHT);
        // createScaledBitmap may hand back the source itself, which must stay usable for the
        // caller.
        if (scaled != sourceBitmap) {
            scaled.recycle();
        }
        forceOpaqueAndWrite(canvas, scaledPixels,
                TARGET_IMAGE_WIDTH, TARGET_IMAGE_HEIGHT, 0, 0);
        return canvas;
    }

    /**
     * Forces every pixel to full alpha.  Semi-transparent pixels are alpha-blended
     * against opaque white so that edges appear smooth after RGB565 encoding.
     */
    private static void forceOpaqueAndWrite(final Bitmap canvas, final int[] pixels,
                                            final int width, final int height,
                                            final int startX, final int startY) {
        for (int i = 0; i < pixels.length; i++) {
            final int px = pixels[i];
            // Fully transparent pixels become white, and partial alpha is blended arithmetically
            // toward white, as if drawn over a white background; for example a=128, r=0 gives
            // nr=(255*127+0)/255=127.
            final int a = (px >>> 24) & 0xFF;
            if (a == 0xFF) {
                pixels[i] = (px & 0x00FFFFFF) | ALPHA_MASK;
            } else if (a == 0) {
                pixels[i] = OPAQUE_WHITE;
            } else {
                final int r = (px >> 16) & 0xFF;
                final int g = (px >> 8) & 0xFF;
                final int b = px & 0xFF;
                final int invA = 0xFF - a;
                final int nr = (255 * invA + r * a) / 255;
                final int ng = (255 * invA + g * a) / 255;
                final int nb = (255 * invA + b * a) / 255;
                pixels[i] = ALPHA_MASK | (nr << 16) | (ng << 8) | nb;
            }
        }
        // Writes the whole pixel array over the canvas, replacing the white fill made in
        // prepareCanvas.
        canvas.setPixels(pixels, 0, width, startX, startY, width, height);
    }

    /** Colour channels: R=bits15–11, G=bits10–5, B=bits4–0. Low byte first (little-endian). */
    static byte[] encodeRgb565(final int[] argbPixels) {
        // Alpha bits never reach the output, so pixels must be blended before this call.
        final byte[] output = new byte[argbPixels.length * 2];
        int idx = 0;
        for (final int argb : argbPixels) {
            // Each shift keeps the top bits of one channel: opaque red 0xFFFF0000 gives r5=31,
            // g6=0, b5=0 and rgb565=0xF800, written as byte 0x00 then 0xF8.
            final int r5 = (argb >> 19) & 0x1F;
            final int g6 = (argb >> 10) & 0x3F;
            final int b5 = (argb >> 3) & 0x1F;
            final int rgb565 = (r5 << 11) | (g6 << 5) | b5;
            output[idx++] = (byte) (rgb565 & 0xFF);   // low byte first
            output[idx++] = (byte) ((rgb565 >> 8) & 0xFF);
        }
        return output;
    }

    public static void release() {
    }
}
