/*
 * Stand-in for the phone's rear camera with a finger held over the lens and torch: a camera2
 * device (through Robolectric's camera shadows) whose repeating request streams ~25 frames a
 * second into the target ImageReader surface; each frame read is a YUV_420_888 image of a red
 * finger whose brightness pulses at the given rate. Session, Device, Frame and Screen are
 * registered for every run in src/test/resources/robolectric.properties.
 * For CameraX (CameraActivity) the camera also tells its facing, level and stream sizes, answers
 * each frame with its capture callbacks (the result stamped with the frame's number in its
 * stream, as the image is), takes stills (a JPEG of what it sees), and a SurfaceView gets a
 * surface of the size it asks for, as the window system gives it, for the preview (Screen).
 */
package standin.camera;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ImageFormat;
import android.graphics.PixelFormat;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CameraMetadata;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.CaptureResult;
import android.hardware.camera2.TotalCaptureResult;
import android.media.Image;
import android.os.Handler;
import android.util.Size;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import java.awt.image.BufferedImage;
import java.awt.image.DataBufferInt;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.Executor;
import javax.imageio.ImageIO;
import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowCameraCaptureSessionImpl;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowCameraDeviceImpl;
import org.robolectric.shadows.ShadowImageReader;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.StreamConfigurationMapBuilder;
import org.robolectric.shadows.TotalCaptureResultBuilder;
import org.robolectric.util.ReflectionHelpers;

import static org.robolectric.Shadows.shadowOf;

public final class FingerCamera {
    private static volatile double bpm;
    private static volatile Runnable repeating;
    private static volatile Thread stream;
    /** Frames drawn into each surface so far: a frame's number in its stream is its timestamp. */
    private static final Map<Surface, Long> FRAMES = new WeakHashMap<>();

    /** Puts camera "0" in the phone, with a finger pulsing at {@code pulseBpm} over it. */
    public static void install(Context context, double pulseBpm) throws Exception {
        bpm = pulseBpm;
        CameraManager cm = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
        if (cm.getCameraIdList().length == 0) {
            CameraCharacteristics c = ShadowCameraCharacteristics.newCameraCharacteristics();
            shadowOf(c).set(CameraCharacteristics.LENS_FACING, CameraCharacteristics.LENS_FACING_BACK);
            shadowOf(c).set(CameraCharacteristics.SENSOR_ORIENTATION, 90);
            shadowOf(c).set(CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL, CameraMetadata.INFO_SUPPORTED_HARDWARE_LEVEL_LIMITED);
            StreamConfigurationMapBuilder map = StreamConfigurationMapBuilder.newBuilder();
            for (int w : new int[]{320, 640, 1280}) {
                for (int halFormat : new int[]{0x21, 0x22, 0x23}) { // JPEG (blob), preview (private), YUV_420_888
                    map.addOutputSize(halFormat, new Size(w, w * 3 / 4));
                }
            }
            shadowOf(c).set(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP, map.build());
            shadowOf(cm).addCamera("0", c);
        }
    }

    /**
     * Script line {"camera":{"bpm":72}}: a finger pulsing at 72 bpm goes over the lens;
     * {"camera":"shoot"|"pick"|"back"}: the user on the camera screen (CameraUser).
     */
    public static String script(JSONObject line) throws Exception {
        if (line.get("camera") instanceof String) return CameraUser.script(line.getString("camera"));
        double b = line.getJSONObject("camera").getDouble("bpm");
        install(RuntimeEnvironment.getApplication(), b);
        return "camera: a finger pulsing at " + b + " bpm over the lens";
    }

    private static synchronized void streamTo(Runnable frame) {
        repeating = frame;
        if (stream != null) return;
        stream = new Thread(() -> {
            while (stream == Thread.currentThread()) {
                Runnable r = repeating;
                if (r != null) r.run();
                try { Thread.sleep(40); } catch (InterruptedException e) { return; }
            }
        }, "FingerCamera");
        stream.setDaemon(true);
        stream.start();
    }

    static boolean streaming() {
        return repeating != null;
    }

    private static synchronized void stop() {
        stream = null;
        repeating = null;
    }

    /** What the sensor sees now: a uniform red finger, red 170 ± 6 with the pulse (r, g, b). */
    private static double[] scene() {
        double t = System.currentTimeMillis() / 1000.0;
        return new double[]{170 + 6 * Math.sin(2 * Math.PI * bpm / 60 * t), 40, 30};
    }

    /** The sensor read out now, as YUV_420_888. */
    static Image.Plane[] readOut(int w, int h) {
        double[] rgb = scene();
        double r = rgb[0], g = rgb[1], b = rgb[2];
        double y = 0.299 * r + 0.587 * g + 0.114 * b;
        return new Image.Plane[]{
            plane(w * h, w, 1, y),
            plane(w * h / 4, w / 2, 1, (b - y) / 1.732446 + 128),
            plane(w * h / 4, w / 2, 1, (r - y) / 1.370705 + 128)};
    }

    /** A still of what the sensor sees now, as a JPEG. */
    static byte[] photo(int w, int h) {
        double[] rgb = scene();
        BufferedImage picture = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Arrays.fill(((DataBufferInt) picture.getRaster().getDataBuffer()).getData(),
                (int) rgb[0] << 16 | (int) rgb[1] << 8 | (int) rgb[2]);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(picture, "jpg", out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }

    private static Image.Plane plane(int size, int rowStride, int pixelStride, double value) {
        byte[] bytes = new byte[size];
        Arrays.fill(bytes, (byte) Math.round(value));
        return plane(ByteBuffer.wrap(bytes), rowStride, pixelStride);
    }

    private static Image.Plane plane(ByteBuffer buffer, int rowStride, int pixelStride) {
        return new Image.Plane() {
            @Override public int getRowStride() { return rowStride; }
            @Override public int getPixelStride() { return pixelStride; }
            @Override public ByteBuffer getBuffer() { return buffer; }
        };
    }

    /** One frame of a request: drawn into its targets, then reported to its callback. */
    private static Runnable frame(CameraCaptureSession session, CaptureRequest request, Executor executor, CameraCaptureSession.CaptureCallback callback) {
        return () -> {
            long n = 0;
            for (Surface s : request.getTargets()) {
                Canvas c = s.lockCanvas(null);
                s.unlockCanvasAndPost(c);
                synchronized (FRAMES) { n = FRAMES.merge(s, 1L, Long::sum); }
            }
            if (callback == null) return;
            TotalCaptureResult result = TotalCaptureResultBuilder.newBuilder().set(CaptureResult.SENSOR_TIMESTAMP, n).build();
            ReflectionHelpers.setField(CaptureResult.class, result, "mRequest", request);
            long stamp = n;
            executor.execute(() -> {
                callback.onCaptureStarted(session, request, stamp, stamp);
                callback.onCaptureCompleted(session, request, result);
            });
        };
    }

    /** A repeating request starts the frame stream to its targets; a capture takes one frame. */
    @Implements(className = "android.hardware.camera2.impl.CameraCaptureSessionImpl", isInAndroidSdk = false)
    public static class Session extends ShadowCameraCaptureSessionImpl {
        @RealObject CameraCaptureSession session;

        @Implementation
        protected int setRepeatingRequest(CaptureRequest request, CameraCaptureSession.CaptureCallback cb, Handler handler) {
            streamTo(frame(session, request, handler == null ? Runnable::run : handler::post, cb));
            return 1;
        }

        @Implementation
        protected int setSingleRepeatingRequest(CaptureRequest request, Executor executor, CameraCaptureSession.CaptureCallback cb) {
            streamTo(frame(session, request, executor, cb));
            return 1;
        }

        @Implementation
        protected int captureBurstRequests(List<CaptureRequest> requests, Executor executor, CameraCaptureSession.CaptureCallback cb) {
            for (CaptureRequest r : requests) frame(session, r, executor, cb).run();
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

    /** An image acquired from the reader carries the frame read out from the sensor (a JPEG for stills). */
    @Implements(className = "android.media.ImageReader$SurfaceImage", isInAndroidSdk = false)
    public static class Frame extends ShadowImageReader.ShadowSurfaceImage {
        @RealObject Image image;

        @Implementation
        protected Image.Plane[] getPlanes() {
            if (image.getFormat() == ImageFormat.JPEG) {
                return new Image.Plane[]{plane(ByteBuffer.wrap(photo(image.getWidth(), image.getHeight())), 0, 0)};
            }
            return readOut(image.getWidth(), image.getHeight());
        }
    }

    /** The window system gives a SurfaceView its surface at the size it asks for. */
    @Implements(SurfaceView.class)
    public static class Screen extends ShadowSurfaceView {
        private final FakeSurfaceHolder holder = new FakeSurfaceHolder() {
            private final Surface surface = new Surface(new SurfaceTexture(0));

            @Override public Surface getSurface() { return surface; }

            @Override public void setFixedSize(int width, int height) { emitSurfaceChanged(PixelFormat.RGBA_8888, width, height); }
        };

        @Implementation
        protected SurfaceHolder getHolder() {
            return holder;
        }
    }
}
