/*
 * Holds the web addresses of the privacy policy and terms pages as shared constants.
 */
package com.zenvaria.app.roav.bt.config;

public class Constant {
    /**
     * 隐私政策
     */
    public static final String PRIVACY_POLICY = "https://legal.example/privacy-policy";
    /**
     * 服务条款
     */
    public static final String TERMS_CONDITIONS = "https://legal.example/terms-conditions";


}
