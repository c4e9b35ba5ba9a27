package com.nortetia.roav.review.request;

import com.nortetia.roav.review.ReviewCheckInfo;

/**
 * Records how a campaign prompt ended: seconds stayed, whether the user went to it, the campaign
 * and how it was opened ("AmazonApp", "ExternalWebview", or null).
 */
public class CampaignRecordRequest extends BaseReviewRequest {

    int stay;
    boolean is_goto;
    String campaign_name;
    String jump;

    public CampaignRecordRequest(ReviewCheckInfo checkInfo, int stay, boolean hasGoto, String campaignName, String jump) {
        super(checkInfo);
        this.stay = stay;
        this.is_goto = hasGoto;
        this.campaign_name = campaignName;
        this.jump = jump;
    }
}
