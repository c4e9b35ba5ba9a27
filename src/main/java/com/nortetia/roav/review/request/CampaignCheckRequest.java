package com.nortetia.roav.review.request;

import com.nortetia.roav.review.ReviewCheckInfo;

/**
 * Asks for the campaign to push.
 */
public class CampaignCheckRequest extends BaseReviewRequest {

    public CampaignCheckRequest(ReviewCheckInfo checkInfo) {
        super(checkInfo);
    }
}
