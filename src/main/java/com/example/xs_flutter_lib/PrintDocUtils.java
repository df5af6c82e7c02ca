/*
 * Prints an image through the Android print framework without blocking the caller. The work runs
 * on a background thread: it reads the image bytes from the params, decodes them into a bitmap,
 * shrinks the bitmap if needed, and finds an activity. The final printing step then runs on that
 * activity's UI thread. Each step logs and stops when it fails, and bitmaps are recycled on every
 * early exit.
 */
package com.example.xs_flutter_lib;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;
import android.util.Log;

import androidx.print.PrintHelper;

import com.example.xs_flutter_lib.permission.Utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONObject;

public class PrintDocUtils {
  private static final String TAG = "PrintDocUtils";

  // Longest side of a bitmap handed to the print framework
  private static final int MAX_PRINT_DIMENSION = 1600;

  /**
   * Always returns true at once, before any work is done, so a caller cannot tell from the result
   * whether printing started; failures only appear in the log.
   */
  public static boolean print(Context context, Object params) {
    new Thread(() -> {
      try {
        JSONObject json = JsonInputNormalizer.toJsonObject(params);
        String fileName = json.optString("fileName", "document.png");

        // The byte source is picked in a fixed order: a non-empty "path" wins over "bytesBase64",
        // and that wins over the "bytes" array.
        byte[] bytes = loadImageBytes(json);
        if (bytes == null || bytes.length == 0) {
          Log.e(TAG, "print: image bytes empty");
          return;
        }
        Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        if (bitmap == null) {
          Log.e(TAG, "print: decode bitmap failed");
          return;
        }

        Bitmap printTarget = prepareBitmapForPrint(bitmap);
        // The original is recycled only when scaling made a new copy; when the same object comes
        // back, recycling it would destroy the bitmap about to be printed.
        if (printTarget != bitmap) {
          bitmap.recycle();
        }

        // A non-activity context falls back to the top activity, because the print dialog needs
        // one.
        Activity activity = context instanceof Activity
            ? (Activity) context
            : Utils.getTopActivity();
        if (activity == null) {
          Log.e(TAG, "print: no activity");
          printTarget.recycle();
          return;
        }

        // Ownership of printTarget passes to printWithPrintHelper here, which recycles it only if
        // printBitmap throws.
        activity.runOnUiThread(() -> printWithPrintHelper(activity, fileName, printTarget));
      } catch (Exception e) {
        Log.e(TAG, "print failed", e);
      }
    }, "PrintDocUtils").start();
    return true;
  }

  private static void printWithPrintHelper(Activity activity, String fileName, Bitmap bitmap) {
    try {
      PrintHelper printHelper = new PrintHelper(activity);
      printHelper.setColorMode(PrintHelper.COLOR_MODE_COLOR);
      printHelper.setScaleMode(PrintHelper.SCALE_MODE_FIT);
      printHelper.printBitmap(fileName, bitmap);
    } catch (Exception e) {
      Log.e(TAG, "PrintHelper.printBitmap failed", e);
      bitmap.recycle();
    }
  }

  private static byte[] loadImageBytes(JSONObject json) throws Exception {
    String path = json.optString("path", "");
    if (!path.isEmpty()) {
      return readFileBytes(path);
    }
    String bytesBase64 = json.optString("bytesBase64", "");
    if (!bytesBase64.isEmpty()) {
      return Base64.decode(bytesBase64, Base64.DEFAULT);
    }
    JSONArray bytesArr = json.optJSONArray("bytes");
    if (bytesArr != null && bytesArr.length() > 0) {
      byte[] data = new byte[bytesArr.length()];
      for (int i = 0; i < bytesArr.length(); i++) {
        // The cast keeps the low 8 bits, so 200 becomes -56 with the same bit pattern, and 255
        // becomes -1.
        data[i] = (byte) bytesArr.getInt(i);
      }
      return data;
    }
    return null;
  }

  private static byte[] readFileBytes(String filePath) throws IOException {
    File file = new File(filePath);
    if (!file.exists() || file.length() == 0) {
      throw new IOException("file not found or empty: " + filePath);
    }
    long len = file.length();
    // This guards the int cast below; a file larger than Integer.MAX_VALUE bytes cannot fit in one
    // array.
    if (len > Integer.MAX_VALUE || len <= 0) {
      throw new IOException("invalid file size: " + len);
    }
    byte[] buffer = new byte[(int) len];
    try (FileInputStream fis = new FileInputStream(file)) {
      int offset = 0;
      int n;
      // read may return fewer bytes than asked for, so the loop keeps reading until the buffer is
      // full or read returns -1 at end of stream.
      while (offset < buffer.length && (n = fis.read(buffer, offset, buffer.length - offset)) >= 0) {
        offset += n;
      }
      if (offset < buffer.length) {
        throw new IOException("incomplete read");
      }
    }
    return buffer;
  }

  private static Bitmap prepareBitmapForPrint(Bitmap src) {
    int w = src.getWidth();
    int h = src.getHeight();
    int maxSide = Math.max(w, h);
    if (maxSide <= MAX_PRINT_DIMENSION) {
      return src;
    }
    // A 4000x3000 image gives a scale of 1600/4000 = 0.4, so it becomes 1600x1200 with the aspect
    // ratio kept. Math.max(1, …) stops a thin side from rounding to zero: a 10000x2 image would
    // otherwise get 2*0.16 = 0.32, which rounds to 0.
    float scale = (float) MAX_PRINT_DIMENSION / maxSide;
    int nw = Math.max(1, Math.round(w * scale));
    int nh = Math.max(1, Math.round(h * scale));
    return Bitmap.createScaledBitmap(src, nw, nh, true);
  }
}
