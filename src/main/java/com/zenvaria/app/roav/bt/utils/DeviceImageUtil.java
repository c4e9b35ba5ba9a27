/*
 * Picks a drawable for a device from its Bluetooth name by a case-insensitive prefix match. A null
 * or unmatched name falls back to the first image. For example, "Roav Halo X" becomes "ROAV HALO
 * X", matches the halo prefix and returns images[1].
 */
package com.zenvaria.app.roav.bt.utils;

import com.zenvaria.app.roav.bt.R;

/**
 * package： com.zenvaria.app.roav.bt.utils
 */
public class DeviceImageUtil {

    /**
     * Order matters: the match branches in getDeviceImage index into this array by position.
     */
    private static int[] images = new int[]{
            R.mipmap.ic_connect_device_f1,
            R.mipmap.ic_connect_device_f1w,
            R.mipmap.ic_connect_device_f2,
            R.mipmap.ic_connect_device_f3
    };

    public static int getDeviceImage(String deviceName) {
        if (deviceName == null) {
            return images[0];
        } else {
            String upperDeviceName = deviceName.toUpperCase();
            // f1
            if (upperDeviceName.startsWith("ROAV SPECTRUM") || upperDeviceName.startsWith("SPECTRUMLITE")) {
                return images[0];
            }
            // f1w
            else if (upperDeviceName.startsWith("ROAV HALO")) {
                return images[1];
            }
            // f2
            else if (deviceName.toUpperCase().startsWith("ROAV F2")) {
                return images[2];
            }
            // f3
            else if (deviceName.toUpperCase().startsWith("ROAV F3")) {
                return images[3];
            }
            // default
            else {
                return images[0];
            }
        }
    }

    /**
     * Always the first entry, the same image used for null or unknown names.
     */
    public static int getTestDeviceImage() {
        return images[0];
    }
}
