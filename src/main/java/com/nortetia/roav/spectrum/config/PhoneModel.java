/*
 * Holds a single string constant that identifies a phone model.
 */
package com.nortetia.roav.spectrum.config;

/**
 * 手机型号
 */
public class PhoneModel {
    public static final String ZTE_AXON_B2017G="ZTE";

}
