/*
 * Holds the A2DP and headset profile proxies that Android delivers asynchronously, and answers
 * per-device connection-state queries from them. `requestProfiles` asks the adapter for both
 * proxies, and the listener stores or drops them as services connect and disconnect. The state
 * getters return 0 while a proxy is absent. `closeProxies` releases whichever proxies are held.
 */
package cn.jiguang.commons.bluetooth;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothA2dp;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.content.Context;

import app.util.StringUtils;
import cn.jiguang.commons.log.Logger2;

import java.util.concurrent.atomic.AtomicReference;

public class BluetoothProfileManager {
    private static final String TAG = "BluetoothProfileManager";

    /**
     * Atomic references let the framework callback thread publish proxies that other threads read.
     */
    private final AtomicReference<BluetoothA2dp> a2dpProfile = new AtomicReference<>();
    private final AtomicReference<BluetoothHeadset> headsetProfile = new AtomicReference<>();

    private final BluetoothProfile.ServiceListener serviceListener = new BluetoothProfile.ServiceListener() {

        @Override
        @SuppressLint("MissingPermission")
        public void onServiceConnected(int profile, BluetoothProfile proxy) {
            // Profiles other than headset and A2DP are ignored.
            switch (profile) {
                case BluetoothProfile.HEADSET:
                    headsetProfile.set((BluetoothHeadset) proxy);
                    Logger2.debug(TAG, "headset profile connected");
                    break;

                case BluetoothProfile.A2DP:
                    a2dpProfile.set((BluetoothA2dp) proxy);
                    Logger2.debug(TAG, "A2DP profile connected");
                    break;
            }
        }

        @Override
        public void onServiceDisconnected(int profile) {
            switch (profile) {
                case BluetoothProfile.HEADSET:
                    headsetProfile.set(null);
                    Logger2.debug(TAG, "headset profile disconnected");
                    break;

                case BluetoothProfile.A2DP:
                    a2dpProfile.set(null);
                    Logger2.debug(TAG, "A2DP profile disconnected");
                    break;
            }
        }
    };

    /**
     * Returns 0, the same value as disconnected, when the proxy is not yet connected, the device
     * is null or the query throws.
     */
    public int getA2dpState(BluetoothDevice device) {
        BluetoothA2dp profile = a2dpProfile.get();
        if (profile == null || device == null) return 0;
        try {
            return profile.getConnectionState(device);
        } catch (Exception e) {
            StringUtils.logError(e, StringUtils.newBuilder("get A2DP state failed: "), TAG);
            return 0;
        }
    }

    /**
     * `getAndSet(null)` clears each reference before closing, so repeated calls close each proxy
     * at most once. Later state queries then return 0 until the proxies are requested again.
     */
    public void closeProxies(BluetoothAdapter adapter) {
        if (adapter == null) return;
        BluetoothA2dp a2dp = a2dpProfile.getAndSet(null);
        if (a2dp != null) {
            try {
                adapter.closeProfileProxy(BluetoothProfile.A2DP, a2dp);
            } catch (Exception e) {
                StringUtils.logError(e, StringUtils.newBuilder("close A2DP proxy failed: "), TAG);
            }
        }
        BluetoothHeadset headset = headsetProfile.getAndSet(null);
        if (headset != null) {
            try {
                adapter.closeProfileProxy(BluetoothProfile.HEADSET, headset);
            } catch (Exception e) {
                StringUtils.logError(e, StringUtils.newBuilder("close headset proxy failed: "), TAG);
            }
        }
        Logger2.debug(TAG, "profile proxies closed");
    }

    @SuppressLint("MissingPermission")
    public void requestProfiles(Context context, BluetoothAdapter adapter) {
        // Returns before the proxies exist; they arrive later through `serviceListener`, so state
        // queries made in between return 0.
        if (adapter == null || context == null) return;
        adapter.getProfileProxy(context, serviceListener, BluetoothProfile.A2DP);
        adapter.getProfileProxy(context, serviceListener, BluetoothProfile.HEADSET);
        Logger2.debug(TAG, "profile proxies requested");
    }

    /**
     * Follows the same rules as `getA2dpState`, using the headset proxy instead.
     */
    public int getHeadsetState(BluetoothDevice device) {
        BluetoothHeadset profile = headsetProfile.get();
        if (profile == null || device == null) return 0;
        try {
            return profile.getConnectionState(device);
        } catch (Exception e) {
            StringUtils.logError(e, StringUtils.newBuilder("get headset state failed: "), TAG);
            return 0;
        }
    }
}
