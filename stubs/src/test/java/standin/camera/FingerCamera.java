/*
 * Stand-in for the phone's rear camera with a finger held over the lens and torch: a camera2
 * device (through Robolectric's camera shadows) whose repeating request streams ~25 frames a
 * second into the target ImageReader surface; each frame read is a YUV_420_888 image of a red
 * finger whose brightness pulses at the given rate. Register Session, Device and Frame in
 * @Config(shadows=...).
 */
package standin.camera;

import android.content.Context;
import android.graphics.Canvas;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CaptureRequest;
import android.media.Image;
import android.os.Handler;
import android.view.Surface;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowCameraCaptureSessionImpl;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowCameraDeviceImpl;
import org.robolectric.shadows.ShadowImageReader;

import static org.robolectric.Shadows.shadowOf;

public final class FingerCamera {
    private static volatile double bpm;
    private static volatile List<Surface> targets = new ArrayList<>();
    private static volatile Thread stream;

    /** Puts camera "0" in the phone, with a finger pulsing at {@code pulseBpm} over it. */
    public static void install(Context context, double pulseBpm) throws Exception {
        bpm = pulseBpm;
        CameraManager cm = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
        if (cm.getCameraIdList().length == 0) {
            shadowOf(cm).addCamera("0", ShadowCameraCharacteristics.newCameraCharacteristics());
        }
    }

    /** Script line {"camera":{"bpm":72}}: a finger pulsing at 72 bpm goes over the lens. */
    public static String script(JSONObject line) throws Exception {
        double b = line.getJSONObject("camera").getDouble("bpm");
        install(RuntimeEnvironment.getApplication(), b);
        return "camera: a finger pulsing at " + b + " bpm over the lens";
    }

    private static synchronized void streamTo(List<Surface> surfaces) {
        targets = surfaces;
        if (stream != null) return;
        stream = new Thread(() -> {
            while (stream == Thread.currentThread()) {
                for (Surface s : targets) {
                    Canvas c = s.lockCanvas(null);
                    s.unlockCanvasAndPost(c);
                }
                try { Thread.sleep(40); } catch (InterruptedException e) { return; }
            }
        }, "FingerCamera");
        stream.setDaemon(true);
        stream.start();
    }

    private static synchronized void stop() {
        stream = null;
        targets = new ArrayList<>();
    }

    /** The sensor read out now: a uniform red finger, red 170 ± 6 with the pulse. */
    static Image.Plane[] readOut(int w, int h) {
        double t = System.currentTimeMillis() / 1000.0;
        double r = 170 + 6 * Math.sin(2 * Math.PI * bpm / 60 * t), g = 40, b = 30;
        double y = 0.299 * r + 0.587 * g + 0.114 * b;
        return new Image.Plane[]{
            plane(w * h, w, 1, y),
            plane(w * h / 4, w / 2, 1, (b - y) / 1.732446 + 128),
            plane(w * h / 4, w / 2, 1, (r - y) / 1.370705 + 128)};
    }

    private static Image.Plane plane(int size, int rowStride, int pixelStride, double value) {
        byte[] bytes = new byte[size];
        Arrays.fill(bytes, (byte) Math.round(value));
        ByteBuffer buffer = ByteBuffer.wrap(bytes);
        return new Image.Plane() {
            @Override public int getRowStride() { return rowStride; }
            @Override public int getPixelStride() { return pixelStride; }
            @Override public ByteBuffer getBuffer() { return buffer; }
        };
    }

    /** The repeating request starts the frame stream to its targets. */
    @Implements(className = "android.hardware.camera2.impl.CameraCaptureSessionImpl", isInAndroidSdk = false)
    public static class Session extends ShadowCameraCaptureSessionImpl {
        @Implementation
        protected int setRepeatingRequest(CaptureRequest request, CameraCaptureSession.CaptureCallback cb, Handler handler) {
            streamTo(new ArrayList<>(request.getTargets()));
            return 1;
        }
    }

    /** Closing the camera ends the stream. */
    @Implements(className = "android.hardware.camera2.impl.CameraDeviceImpl", isInAndroidSdk = false)
    public static class Device extends ShadowCameraDeviceImpl {
        @Implementation
        protected void close() {
            stop();
            super.close();
        }
    }

    /** An image acquired from the reader carries the frame read out from the sensor. */
    @Implements(className = "android.media.ImageReader$SurfaceImage", isInAndroidSdk = false)
    public static class Frame extends ShadowImageReader.ShadowSurfaceImage {
        @RealObject Image image;

        @Implementation
        protected Image.Plane[] getPlanes() {
            return readOut(image.getWidth(), image.getHeight());
        }
    }
}
