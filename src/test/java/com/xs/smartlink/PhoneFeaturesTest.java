/*
 * Checks printing and the phone's Wi-Fi list through both the Flutter and uni bridges, using the
 * simulated phone's printer, which records each printed document by name, and its list of visible
 * networks.
 */
package com.xs.smartlink;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.graphics.Bitmap;
import android.util.Base64;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.util.Set;

import standin.phone.Phone;

/** P1 phone Wi-Fi and P2 print, through both bridges. */
@RunWith(RobolectricTestRunner.class)
public class PhoneFeaturesTest {
    @Test
    public void printDocReachesThePrintServiceFromBothBridges() throws Exception {
        Bridges b = new Bridges();
        Phone.printer(b.main);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);

        assertEquals("0", b.f("printDoc", "{\"fileName\":\"report.png\",\"bytesBase64\":\"" + Base64.encodeToString(png.toByteArray(), Base64.NO_WRAP) + "\"}"));
        b.u("printDoc", "{\"path\":\"doc/report.png\"}", 0);
        // Polls up to 300 steps of 10 ms until both prints, the Flutter one and the uni one, have
        // been recorded.
        for (int t = 0; t < 300 && Phone.PRINTED.size() < 2; t++) Bridges.idle(10);

        // The Flutter print keeps the given file name, the uni print is recorded as Document, and
        // each output must be a one-page PDF.
        assertEquals(Set.of("report.png", "Document"), Phone.PRINTED.keySet());
        for (String pdf : Phone.PRINTED.values()) assertTrue(pdf, pdf.startsWith("%PDF") && pdf.contains("/Count 1"));
    }

    @Test
    public void wifiNetworksThePhoneSeesFromBothBridges() throws Exception {
        shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Phone.wifi(new JSONArray("[{\"ssid\":\"XS-Home\",\"rssi\":-48},{\"ssid\":\"Cafe\",\"rssi\":-70}]"), "XS-Home");
        Bridges b = new Bridges();

        assertEquals("{\"code\":0,\"responseData\":[{\"name\":\"XS-Home\",\"rssi\":-48},{\"name\":\"Cafe\",\"rssi\":-70}]}", b.f("getWifiList", "{}"));
        // The uni bridge answers with the bare names in the phone's order, and getConWiFi answers
        // with the connected network that was set on the phone.
        assertEquals("[\"XS-Home\",\"Cafe\"]", b.u("getWifiList", "{}", 1).get(0));
        assertEquals("\"XS-Home\"", b.u("getConWiFi", "{}", 1).get(0));
    }
}
