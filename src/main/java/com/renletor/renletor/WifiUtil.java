/*
 * Returns the SSIDs from the device's most recent Wi-Fi scan results, with duplicates removed and
 * first-seen order kept. An empty list comes back when the Wi-Fi service is missing, fine location
 * permission is not granted, or Wi-Fi is off; the method reads existing scan results and does not
 * start a scan.
 */
package com.renletor.renletor;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.util.Log;

import androidx.annotation.RequiresPermission;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

public class WifiUtil {

    @RequiresPermission(allOf = {Manifest.permission.ACCESS_WIFI_STATE,
            Manifest.permission.CHANGE_WIFI_STATE,
            Manifest.permission.ACCESS_COARSE_LOCATION})
    public static List<String> getWifiSsidList(Context context) {
        List<String> ssidList = new ArrayList<>();

        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        if (wifiManager == null) {
            Log.e("WifiUtil", "WifiManager is null");
            return ssidList;
        }
        int permission
                = ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION);
        if (permission != PackageManager.PERMISSION_GRANTED) {
            Log.e("WifiUtil", "Permission ACCESS_FINE_LOCATION not granted");
            return ssidList;
        }
        if (!wifiManager.isWifiEnabled()) {
            return ssidList;
        }

        List<ScanResult> scanResults = wifiManager.getScanResults();
        for (ScanResult scanResult : scanResults) {
            String scanResultSSID = scanResult.SSID;
            // Several access points sharing one SSID yield a single entry; the contains check is
            // linear, so deduplication grows quadratically with the number of results.
            if (!ssidList.contains(scanResultSSID)) {
                ssidList.add(scanResultSSID);
            }
        }
        return ssidList;
    }
}
