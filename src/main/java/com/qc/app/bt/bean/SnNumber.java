/*
 * Holds one SN string, fixed when the object is built.
 */
package com.qc.app.bt.bean;

/**
 * 设备 SN 号。
 */
public class SnNumber {

    private final String snNumber;

    public SnNumber(String snNumber) {
        this.snNumber = snNumber;
    }
}
