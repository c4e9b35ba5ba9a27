package com.nortetia.roav.bluetooth.ota;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

/** The checksum that the F1 firmware upload sends for the charger to check. */
public class CRC32Test {

    @Test
    public void matchesTheCommonCrc32AcrossSplitUpdates() {
        byte[] data = "123456789".getBytes();
        CRC32 whole = new CRC32();
        whole.update(data, data.length);
        assertEquals(0xCBF43926, whole.getValue());

        CRC32 parts = new CRC32();
        parts.update(new byte[]{'1', '2', '3', '4'}, 4);
        parts.update("56789xyz".getBytes(), 5);
        assertEquals(whole.getValue(), parts.getValue());
    }
}
