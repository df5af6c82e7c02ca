/*
 * Builds the scan adapter for a chosen strategy, and hands AUTO to a pick based on the phone.
 * createForPhone reads the device brand, and for two brands also the performance grade, from
 * DeviceClassifier. It then chooses among the default, balanced and no-limit adapters. Each call
 * returns a new adapter instance.
 */
package com.ss.bluetooth.sscore;

import com.ss.bluetooth.blecore.scans.BluetoothBaseAdapter;
import com.ss.bluetooth.blecore.scans.BluetoothScanBALANCED;
import com.ss.bluetooth.blecore.scans.BluetoothScanDefault;
import com.ss.bluetooth.blecore.scans.BluetoothScanNoLimit;
import com.ss.bluetooth.blecore.scans.DeviceClassifier;
import com.ss.bluetooth.blecore.scans.DeviceScanMode;

final class BluetoothScannerFactory {

    private BluetoothScannerFactory() {
    }

    static BluetoothBaseAdapter create(BluetoothScanStrategy strategy) {
        // Switching on an enum dereferences it, so a null strategy throws NullPointerException
        // here instead of reaching the default branch.
        switch (strategy) {
            case DEFAULT:
                return new BluetoothScanDefault();
            case BALANCED:
                return new BluetoothScanBALANCED();
            case NO_LIMIT:
                return new BluetoothScanNoLimit();
            case AUTO:
            default:
                return createForPhone();
        }
    }

    static BluetoothBaseAdapter createForPhone() {
        // Any brand value without its own case falls through to the no-limit adapter in the
        // default branch.
        switch (DeviceClassifier.getDeviceBrand()) {
            case GOOGLE:
                return new BluetoothScanNoLimit();

            case HONOR:
            case SAMSUNG:
            case ONEPLUS:
            case OPPO:
            case VIVO:
            case MOTOROLA:
            case ASUS:
            case LENOVO:
            case MEIZU:
            case REALME:
            case REDMI:
            case UNKNOWN:
                return new BluetoothScanDefault();

            case XIAOMI:
            case HUAWEI: {
                // Scan mode depends on the device's performance grade
                DeviceScanMode grade = DeviceClassifier.getCurrentDeviceGrade();
                // A LOW grade gives the no-limit adapter and a BALANCED grade the balanced one.
                // Any other grade, including null, gives the default adapter.
                if (grade == DeviceScanMode.LOW) {
                    return new BluetoothScanNoLimit();
                }
                if (grade == DeviceScanMode.BALANCED) {
                    return new BluetoothScanBALANCED();
                }
                return new BluetoothScanDefault();
            }

            default:
                return new BluetoothScanNoLimit();
        }
    }
}
