/*
 * Base adapter subclass whose discovery override only calls the base method.
 */
package com.ss.bluetooth.blecore;

import android.content.Context;

public class BluetoothScan extends BluetoothBaseAdapter {


    @Override
    public void startBluetoothDevicesDiscovery(Context mContext) {
        super.startBluetoothDevicesDiscovery(mContext);

    }


}
