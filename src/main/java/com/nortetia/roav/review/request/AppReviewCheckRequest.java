package com.nortetia.roav.review.request;

import com.nortetia.roav.review.ReviewCheckInfo;

/**
 * Asks whether the app-rating prompt may be shown.
 */
public class AppReviewCheckRequest extends BaseReviewRequest {

    public AppReviewCheckRequest(ReviewCheckInfo checkInfo) {
        super(checkInfo);
    }
}
