/*
 * Stand-in for the phone's user on the camera screen that the mini program's screen started for a
 * result (the system runs it; the user allows the camera when asked) and for the phone's gallery
 * (it hands back a photo, a JPEG of what the camera sees). The screen's result goes back to the
 * mini program's screen.
 */
package standin.camera;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.camera2.CameraManager;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import com.lxj.xpopup.core.BasePopupView;
import java.io.ByteArrayInputStream;
import java.time.Duration;
import java.util.Arrays;
import java.util.function.BooleanSupplier;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import io.dcloud.feature.sdk.DCUniMPSDK;

public final class CameraUser {
    private static ActivityController<? extends Activity> controller;
    private static Activity screen;
    private static Intent asked;

    /** "shoot" taps the shutter, "pick" picks a photo in the gallery, "back" goes back. */
    public static String script(String action) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Activity opener = (Activity) DCUniMPSDK.getInstance().running(app).instance.getContext();
        if (screen == null) {
            ShadowActivity.IntentForResult r = shadowOf(opener).getNextStartedActivityForResult();
            if (r == null) return "camera: no screen was started";
            if (((CameraManager) app.getSystemService(Context.CAMERA_SERVICE)).getCameraIdList().length == 0) FingerCamera.install(app, 0);
            asked = r.intent;
            controller = Robolectric.buildActivity(Class.forName(asked.getComponent().getClassName()).asSubclass(Activity.class), asked).setup();
            screen = controller.get();
            ShadowActivity.PermissionsRequest p = shadowOf(screen).getLastRequestedPermission();
            if (p != null) {
                shadowOf(app).grantPermissions(p.requestedPermissions);
                int[] granted = new int[p.requestedPermissions.length];
                Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
                // Every permission asked is granted, as by a user who always taps allow, so a
                // refusal never happens here.
                screen.onRequestPermissionsResult(p.requestCode, p.requestedPermissions, granted);
            }
            idle(FingerCamera::streaming);
        }
        screen.findViewById(screen.getResources().getIdentifier(action.equals("shoot") ? "btnCapture" : action.equals("pick") ? "btnGallery" : "btnBack", "id", app.getPackageName())).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(screen).getNextStartedActivityForResult();
        if (pick != null && Intent.ACTION_PICK.equals(pick.intent.getAction())) {
            // Only this uri's input stream is registered with the resolver, and no media store row
            // backs it.
            Uri photo = Uri.parse("content://media/external/images/media/" + System.currentTimeMillis());
            shadowOf(app.getContentResolver()).registerInputStream(photo, new ByteArrayInputStream(FingerCamera.photo(640, 480)));
            shadowOf(screen).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(photo));
        }
        idle(screen::isFinishing);
        if (!screen.isFinishing()) {
            ViewGroup content = screen.findViewById(android.R.id.content);
            View top = content.getChildAt(content.getChildCount() - 1);
            return "camera screen: " + action + ", still open" + (top instanceof BasePopupView ? ", shows " + top.getClass().getSimpleName() : "");
        }
        Intent result = shadowOf(screen).getResultIntent();
        String told = "camera screen: " + action + ", result " + shadowOf(screen).getResultCode() + " " + result.getExtras();
        shadowOf(opener).receiveResult(asked, shadowOf(screen).getResultCode(), result);
        controller.pause().stop().destroy();
        idle(() -> !FingerCamera.streaming());
        screen = null;
        return told;
    }

    private static void idle(BooleanSupplier until) throws InterruptedException {
        // Runs at most 500 steps of 10 ms looper time and 10 ms sleep, and returns quietly if
        // until is still false.
        for (int t = 0; t < 5000 && !until.getAsBoolean(); t += 10) {
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(10);
        }
    }
}
