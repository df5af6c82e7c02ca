/*
 * Listens for location provider changes and reports whether location is on (1) or off (0). On a
 * change it shows a toast and passes the state as text to an optional callback. It remembers the
 * last state, so repeated broadcasts with no real change stay silent.
 */
package com.example.xs_flutter_lib;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.util.Log;
import android.widget.Toast;

public class LocationReceiver extends BroadcastReceiver {

    private static final String TAG = "SdkPluginUtils";

    /**
     * Holds 1 or 0 after the first broadcast, and -1 only before it.
     */
    int lastState = -1;
    MyUniJSCallback dcUniMPJSCallback;
    long time;

    public LocationReceiver() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (LocationManager.PROVIDERS_CHANGED_ACTION.equals(intent.getAction())) {
            boolean enabled = checkLocationServer(context);
            int nowState = enabled ? 1 : 0;
            // Only report when the on/off state actually changes (or on the first event)
            boolean change = lastState == -1 || nowState != lastState;
            // Updated even when no callback is set, so a callback set later hears nothing until
            // the state flips again.
            lastState = nowState;
            if (change) {
                Log.i(TAG, "SdkPluginUtils: " + nowState);
                Toast.makeText(context, "\u4f4d\u7f6e\u63d0\u4f9b\u8005\u72b6\u6001\u53d1\u751f\u53d8\u5316", Toast.LENGTH_SHORT).show();
                if (dcUniMPJSCallback != null) {
                    dcUniMPJSCallback.invokeAndKeepAlive("" + nowState);
                }
            }

        }
    }

    public void setDcUniMPJSCallback(MyUniJSCallback dcUniMPJSCallback) {
        this.dcUniMPJSCallback = dcUniMPJSCallback;
    }

    private boolean checkLocationServer(Context context) {
        LocationManager locationManager = (LocationManager) context.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
        boolean gps = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        boolean network = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

        // Location counts as on if either provider is enabled; for example, GPS off with network
        // on gives 1.
        return gps || network;
    }
}
