package com.renletor.renletor;

import android.content.Context;
import android.net.wifi.WifiManager;

/**
 * The SSID of the Wi-Fi network the phone is connected to, without the quotes Android adds.
 */
public class ConnectedWifiUtil {
    public static String getConnectedWifiSsid(Context context) throws Exception {
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        return wifiManager.getConnectionInfo().getSSID().replace("\"", "");
    }
}
