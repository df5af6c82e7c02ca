/*
 * Camera frame handler that feeds a heart-rate analyzer. Each available image is converted to a
 * Bitmap, and its pixels are copied into an int array stamped with the current wall-clock time.
 * The pixel pair and the bitmap are then offered to the analyzer's static channels. The listener
 * itself keeps no state.
 */
package app.heartrate.camera;

import android.graphics.Bitmap;
import android.media.Image;
import android.media.ImageReader;

import com.drarebex.heartrate.CameraHeartRateAnalyzer;
import com.drarebex.heartrate.IntPair;
import com.drarebex.heartrate.YuvToRgb;

// 将相机帧转换为位图和像素数据，交给心率分析器
public final class CameraFrameListener implements ImageReader.OnImageAvailableListener {

    public static final CameraFrameListener instance = new CameraFrameListener();

    @Override
    public final void onImageAvailable(ImageReader imageReader) {
        CameraHeartRateAnalyzer cameraHeartRate = CameraHeartRateAnalyzer.instance;
        // acquireLatestImage skips older queued frames and returns null when no frame is ready, in
        // which case nothing is done.
        Image image = imageReader.acquireLatestImage();
        if (image != null) {
            int width = image.getWidth();
            int height = image.getHeight();
            int size = width * height;

            // The array holds one packed color per pixel, so a 640x480 frame needs 307200 ints;
            // its size comes from the image before conversion.
            int[] pixelData = new int[size];
            try {
                long now = System.currentTimeMillis();
                YuvToRgb yuvToRgb = YuvToRgb.instance;
                Bitmap bitmap = yuvToRgb.convertToBitmap(image);
                // The image is closed only when the analyzer's static imageReader is set, and by
                // this point the bitmap has already been built from it.
                if (CameraHeartRateAnalyzer.imageReader != null) {
                    image.close();
                }

                // Offset 0 with stride equal to width packs the rows back to back, so row r starts
                // at index r*width.
                bitmap.getPixels(pixelData, 0, width, 0, 0, width, height);
                IntPair pair = new IntPair(pixelData, now);
                CameraHeartRateAnalyzer.pairChannel.offer(pair);
                CameraHeartRateAnalyzer.bitmapChannel.offer(bitmap);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
