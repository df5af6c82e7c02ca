package com.renletor.renletor.camera;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.content.Context;
import java.time.Duration;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCameraCharacteristics;

@RunWith(RobolectricTestRunner.class)
public class CameraTest {
    @Test
    public void probe() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        CameraManager cm = (CameraManager) app.getSystemService(Context.CAMERA_SERVICE);
        CameraCharacteristics ch = ShadowCameraCharacteristics.newCameraCharacteristics();
        ShadowCameraCharacteristics sc = shadowOf(ch);
        sc.set(CameraCharacteristics.LENS_FACING, CameraCharacteristics.LENS_FACING_BACK);
        shadowOf(cm).addCamera("0", ch);
        CameraActivity a = Robolectric.buildActivity(CameraActivity.class).setup().get();
        for (int i = 0; i < 30; i++) { shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100)); Thread.sleep(100); }
        a.findViewById(com.xs.smartlink.R.id.btnCapture).performClick();
        for (int i = 0; i < 30; i++) { shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100)); Thread.sleep(100); }
        System.out.println("PROBE finishing=" + a.isFinishing() + " " + shadowOf(a).getResultIntent());
    }
}
