package com.nortetia.roav.spectrum.home.presenter;

import com.nortetia.roav.review.CampaignPushCheckData;

/**
 * The home screen, as the review flow drives it: rate the app, open a campaign, or chat.
 */
public interface IHomeFragmentView {

    void goToAppRate();

    void gotoAmazon(CampaignPushCheckData campaignPushCheckData);

    void chatWithRoav();
}
