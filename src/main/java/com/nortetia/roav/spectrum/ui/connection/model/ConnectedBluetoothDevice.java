/*
 * Holds a Bluetooth device's name, address and an init-finished flag, filled in through the nested
 * fluent Builder and read through public fields. Equality and hash code depend on the address
 * alone.
 */
package com.nortetia.roav.spectrum.ui.connection.model;

import java.io.Serializable;

public class ConnectedBluetoothDevice implements Serializable {

    public String deviceName;
    public String deviceAddress;


    public boolean hasInitFinish;


    private ConnectedBluetoothDevice(Builder builder) {

        deviceName = builder.deviceName;
        deviceAddress = builder.deviceAddress;
        hasInitFinish = builder.hasInitFinish;
    }



    public static final class Builder {
        private String deviceName;
        private String deviceAddress;


        private boolean hasInitFinish;

        public Builder() {
        }

        public Builder deviceName(String val) {
            deviceName = val;
            return this;
        }

        public Builder deviceAddress(String val) {
            deviceAddress = val;
            return this;
        }

        public Builder hasInitFinish(boolean val) {
            hasInitFinish = val;
            return this;
        }


        public ConnectedBluetoothDevice build() {
            return new ConnectedBluetoothDevice(this);
        }
    }

    /**
     * Two different instances are equal only when both addresses are non-null and equal. Two
     * devices with null addresses are unequal unless they are the same instance, and the name and
     * flag are ignored.
     */
    @Override
    public boolean equals(Object obj) {
        boolean result = false;

        if (obj == null) {
            return result;
        }
        if (obj instanceof ConnectedBluetoothDevice) {
            if (this == obj) {
                result = true;
            } else {
                ConnectedBluetoothDevice compareDevice = (ConnectedBluetoothDevice) obj;
                if (deviceAddress != null && compareDevice.deviceAddress != null && deviceAddress.equals(compareDevice.deviceAddress)) {
                    result = true;
                }

            }
        }
        return result;
    }

    @Override
    public int hashCode() {
        // Uses the same single field as equals so equal devices hash alike. A null address hashes
        // to 0.
        return deviceAddress != null ? deviceAddress.hashCode() : 0;
    }

}
