/*
 * Holds the review service's base domain and the relative endpoint paths for the app review and
 * campaign check, record and list calls.
 */
package com.nortetia.roav.review;

/**
 * APP上亚马逊审核的配置
 */


public class ReviewConfig {


    /**
     * Static and mutable: setDomain, though an instance method, and ReviewManager both overwrite
     * it, so the last write wins for every reader.
     */
    public static String DOMAIN_ROAV;

    public void setDomain(String domain) {
        DOMAIN_ROAV = domain;
    }

    /**
     * The candidate base domains end with a slash, while the paths below start without one.
     */
    public static final String DOMAIN_ROAV_PR = "http://review-pr.example/";
    public static final String DOMAIN_ROAV_QA = "http://review-qa.example/";
    public static final String DOMAIN_ROAV_CI = "http://review-ci.example/";

    /**
     * app使用推送检查
     */
    public static final String APP_PUSH_CHECK_URL = "v1/roav/review/app_push_check";

    /**
     * app使用推送记录
     */
    public static final String APP_PUSH_RECORD_URL = "v1/roav/review/app_push_record";

    /**
     * 亚马逊活动推送检查
     */
    public static final String CAMPAIGN_PUSH_CHECK_URL = "v1/roav/review/campaign_push_check_request";

    /**
     * 亚马逊活动推送记录
     */
    public static final String CAMPAIGN_PUSH_RECORD_URL = "v1/roav/review/campaign_push_record";

    public static final String CAMPAIGN_LIST_OBTAIN = "v1/roav/review/get_campaign_activity_list";


}
