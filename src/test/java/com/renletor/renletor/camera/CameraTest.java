/*
 * Tests the mini program's openFoodPhoto and the CameraActivity it opens. foodPhoto builds the
 * mini program's screen, sends the event with its args as a quoted JSON string, lets CameraUser
 * act on the camera screen, and parses the JSON in the last line JS received. Shooting returns a
 * JPEG path with the requested type, and going back returns an empty img with type 4. A third test
 * checks that a denied camera permission is not requested again.
 */
package com.renletor.renletor.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.PackageManager;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import io.dcloud.PandoraEntryActivity;
import io.dcloud.feature.sdk.DCUniMPSDK;
import standin.camera.CameraUser;

/** P6: the mini program's openFoodPhoto opens CameraActivity, whose result comes back to JS as {img,type}. */
@RunWith(RobolectricTestRunner.class)
public class CameraTest {
    private static JSONObject foodPhoto(String args, String action) throws Exception {
        Activity uni = Robolectric.buildActivity(PandoraEntryActivity.class).setup().get();
        List<String> js = new ArrayList<>();
        // JSONObject.quote turns args into a string value, so the event's args travel as JSON text
        // inside the outer JSON.
        DCUniMPSDK.getInstance().js(uni, "{\"uni\":\"syncFunc\",\"args\":{\"event\":\"openFoodPhoto\",\"args\":" + JSONObject.quote(args) + "}}", js::add);
        CameraUser.script(action);
        // The reply is the last line JS received; its JSON starts at the first '{'.
        String reply = js.get(js.size() - 1);
        return new JSONObject(reply.substring(reply.indexOf('{')));
    }

    @Test
    public void aPhotoTakenOnTheCameraScreenReachesTheMiniProgram() throws Exception {
        JSONObject reply = foodPhoto("{\"num\":3,\"type\":1}", "shoot");
        assertEquals(1, reply.getInt("type"));
        byte[] jpeg = Files.readAllBytes(Paths.get(reply.getString("img")));
        // The first two bytes read big-endian must be 0xFFD8, the JPEG start-of-image marker.
        assertEquals(0xFFD8, (jpeg[0] & 0xFF) << 8 | jpeg[1] & 0xFF);
    }

    @Test
    public void backEndsTheScreenAsMode4WithoutAPicture() throws Exception {
        JSONObject reply = foodPhoto("{\"num\":3,\"type\":0}", "back");
        // Although type 0 was requested, leaving by back answers type 4 with no picture.
        assertEquals("", reply.getString("img"));
        assertEquals(4, reply.getInt("type"));
    }

    @Test
    public void aDeniedCameraIsNotAskedForAgain() {
        CameraActivity screen = Robolectric.buildActivity(CameraActivity.class).setup().get();
        ShadowActivity.PermissionsRequest asked = shadowOf(screen).getLastRequestedPermission();
        screen.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        // assertSame shows that no new permission request was recorded after the denial.
        assertSame(asked, shadowOf(screen).getLastRequestedPermission());
    }
}
