/*
 * Callbacks that hand the user's review-dialog choices back to the host app.
 */
package com.nortetia.roav.review;

public interface AppReviewListener {
    void onChatWithRoavNeed();

    void onGotoAppRateNeed();

    void onGotoAmazonNeed(CampaignPushCheckData data);
}
