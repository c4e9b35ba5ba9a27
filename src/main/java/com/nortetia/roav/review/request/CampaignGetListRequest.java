package com.nortetia.roav.review.request;

import com.nortetia.roav.review.ReviewCheckInfo;

/**
 * Asks for the list of campaigns.
 */
public class CampaignGetListRequest extends BaseReviewRequest {

    public CampaignGetListRequest(ReviewCheckInfo checkInfo) {
        super(checkInfo);
    }
}
