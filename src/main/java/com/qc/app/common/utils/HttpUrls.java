/*
 * Fixed addresses for the upgrade check, the feedback report, and the terms and privacy pages,
 * each passed once through ServerAddress.of when the class loads.
 */
package com.qc.app.common.utils;

import com.nortetia.roav.utils.ServerAddress;

/**
 * 升级、反馈与条款页面地址。
 */
public class HttpUrls {

    public static final String UPGRADE_URL = ServerAddress.of("http://upgrade.example/v1/upgrade/check");

    public static final String FEEDBACK_URL = ServerAddress.of("http://feedback.example/v1/feedback/report");

    public static final String TERMS_OF_SERVICE = ServerAddress.of("http://review-pr.example/static/terms.html");

    public static final String PRIVACY_POLICY = ServerAddress.of("http://review-pr.example/static/privacy.html");
}
