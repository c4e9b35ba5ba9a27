/*
 * Computes a CRC over bytes fed in by repeated update calls, using a shift register that works
 * from the most significant bit. Each input byte is bit-reversed before it enters, and getValue
 * bit-reverses the 32-bit remainder and inverts it. The register starts all ones, so each new
 * checksum needs a fresh instance.
 */
package com.nortetia.roav.bluetooth.ota;

public class CRC32 {

    private static final int INITIAL_REMAINDER = 0xFFFFFFFF;
    private static final int POLYNOMIAL = 0x04C11DB7;
    private static final int WIDTH = 32;
    private static final int MSB_BIT = 0x80000000;
    private static final int FINAL_XOR_VALUE = 0xFFFFFFFF;

    private int mCrc32;

    public CRC32() {
        mCrc32 = INITIAL_REMAINDER;
    }

    /**
     * update crc with bytes
     *
     * @param buffer source byte buffer
     * @param size   byte number
     */
    public void update(byte[] buffer, int size) {
        // size must not exceed buffer.length; bytes past size are ignored and size 0 leaves the
        // state unchanged.
        for (int i = 0; i < size; i++) {
            // Fetch byte from buffer
            int data = reflectData(buffer[i]) << (WIDTH - 8);
            mCrc32 ^= data;
            for (int j = 8; j > 0; j--) {
                if ((mCrc32 & MSB_BIT) == 0) {
                    mCrc32 = mCrc32 << 1;
                } else {
                    mCrc32 = (mCrc32 << 1) ^ POLYNOMIAL;
                }
            }
        }
    }

    public int getValue() {
        // Does not change the register, so more update calls may follow.
        return ~reflectReminder(mCrc32);
    }

    private int reflectData(int data) {
        return reflect(data, 8);
    }

    private int reflectReminder(int data) {
        return reflect(data, WIDTH);
    }

    private int reflect(int data, int bits) {
        int reflection = 0;
        for (int bit = 0; bit < bits; bit++) {
            // Only the low bits are read, so a negative byte's sign extension has no effect on the
            // 8-bit reflection.
            if ((data & 1) == 1) {
                reflection |= (1 << ((bits - 1) - bit));
            }
            data = (data >> 1);
        }
        return reflection;
    }
}
