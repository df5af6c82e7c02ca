/*
 * Listens for location-provider change broadcasts and reduces them to a state, 1 when GPS or
 * network location is enabled and 0 otherwise. A state is acted on only for the first broadcast or
 * when it differs from the last one seen; then it is logged, shown in a toast and sent as a string
 * to the callback set through setDcUniMPJSCallback, which is kept alive for repeated calls.
 */
package com.renletor.renletor;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.util.Log;
import android.widget.Toast;

import com.renletor.renletor.unimodule.MyUniJSCallback;

public class LocationReceiver extends BroadcastReceiver {
    private final static String TAG = "SdkPluginUtils";
    /**
     * -1 means no broadcast has been handled yet, so the first state always notifies.
     */
    public int lastState = -1;
    public MyUniJSCallback dcUniMPJSCallback;
    public long time;

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        //位置信息发生变化的Action
        if (LocationManager.PROVIDERS_CHANGED_ACTION.equals(action)) {
            //获得位置服务是否可用
            boolean isAvailable = checkLocationServer(context);
            boolean notify;
            int state = isAvailable ? 1 : 0;
            // Example: broadcasts giving states 1, 1, 0 notify on the first and third only, since
            // the second repeats lastState.
            if (lastState == -1 || state != lastState) {
                notify = true;
            } else {
                notify = false;
            }
            lastState = state;
            if (notify) {
                Log.i(TAG, "SdkPluginUtils: " + state);
                Toast.makeText(context, "位置提供者状态发生变化", Toast.LENGTH_SHORT).show();
                if (dcUniMPJSCallback != null) {
                    dcUniMPJSCallback.invokeAndKeepAlive(state + "");
                }
            }
        }
    }

    private boolean checkLocationServer(Context context) {
        LocationManager manager = (LocationManager) context.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
        boolean gps = manager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        boolean network = manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        // Either provider is enough to count as available; both must be off for state 0.
        return gps || network;
    }

    public void setDcUniMPJSCallback(MyUniJSCallback dcUniMPJSCallback) {
        this.dcUniMPJSCallback = dcUniMPJSCallback;
    }
}
