/*
 * Maps scan strategies to the integer type codes of the older API; AUTO has no such code, and
 * fromLegacyType returns null for it and for any unknown value.
 */
package com.ss.bluetooth.sscore;

public enum BluetoothScanStrategy {
    AUTO(-1),
    DEFAULT(2),
    BALANCED(1),
    NO_LIMIT(0);

    private final int legacyType;

    BluetoothScanStrategy(int legacyType) {
        this.legacyType = legacyType;
    }

    int legacyType() {
        return legacyType;
    }

    static BluetoothScanStrategy fromLegacyType(int legacyType) {
        switch (legacyType) {
            case 0:
                return NO_LIMIT;
            case 1:
                return BALANCED;
            case 2:
                return DEFAULT;
            default:
                return null;
        }
    }
}
