/*
 * Checks how BluetoothUtil recognises chargers: the address header it cuts from a MAC address, the
 * check of a device type against that header, and the checks by name. F2 and F3 are told apart by
 * header, while F1 is recognised by name.
 */
package com.qc.app.bt.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class BluetoothUtilTest {

    @Test
    public void tellsF1F2F3ApartByNameAndAddress() {
        // The header is the first three octets, upper-cased and without colons: c9:3b:01:12:34:56
        // gives C93B01.
        String f2 = BluetoothUtil.getMacAddressHeader("c9:3b:01:12:34:56");
        String f3 = BluetoothUtil.getMacAddressHeader("C9:3B:02:12:34:56");
        assertEquals("C93B01", f2);
        // An address of only three octets yields null.
        assertNull(BluetoothUtil.getMacAddressHeader("C9:3B:01"));

        // F2 and F3 by address header: type 2 = F2, type 3 = F3, type 0 = either.
        assertTrue(BluetoothUtil.isCanConnectDevice(2, f2));
        assertFalse(BluetoothUtil.isCanConnectDevice(2, f3));
        assertTrue(BluetoothUtil.isCanConnectDevice(3, f3));
        // Type 0 accepts a known header of either model, but an unknown header such as AABBCC
        // fails even with type 0.
        assertTrue(BluetoothUtil.isCanConnectDevice(0, f3));
        assertFalse(BluetoothUtil.isCanConnectDevice(0, "AABBCC"));

        // F1 (BLE chargers) by name, any case; F2/F3 names are usable but not F1.
        assertTrue(BluetoothUtil.isCanConnectDevice("Roav Spectrum 01"));
        assertTrue(BluetoothUtil.isCanConnectDevice("SpectrumLite"));
        // An F3 name fails the F1 name check, while isCanUseDevice accepts a lower-case F2 name
        // and rejects an unrelated one.
        assertFalse(BluetoothUtil.isCanConnectDevice("ROAV F3"));
        assertTrue(BluetoothUtil.isCanUseDevice("roav f2 1234"));
        assertFalse(BluetoothUtil.isCanUseDevice("Headset"));
    }
}
