/*
 * Value object pairing a device mac with a connect or disconnect request. equals and hashCode both
 * use mac and option, so instances holding the same pair match in sets and as map keys. A null mac
 * is allowed and equals another null mac.
 */
package com.ss.bluetooth.sscore.blestate;

import java.util.Objects;

public class BleOption {
    public Option option;
    /**
     * DeviceInfo mac
     */
    public String mac;

    public BleOption(String mac, Option option) {
        this.mac = mac;
        this.option = option;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        BleOption bleOption = (BleOption) o;
        return Objects.equals(mac, bleOption.mac) && option == bleOption.option;
    }

    public String getMac() {
        return mac;
    }

    public Option getOption() {
        return option;
    }

    @Override
    public int hashCode() {
        return Objects.hash(mac, option);
    }

    public enum Option {
        doConnect, doDisconnect
    }


    @Override
    public String toString() {
        return "BleOption{" + "mac='" + mac + '\'' + ", option=" + option + '}';
    }
}
