/*
 * Request body recording the user's answer to the app-review prompt; Gson writes like_or_not next
 * to whatever BaseReviewRequest takes from the ReviewCheckInfo.
 */
package com.nortetia.roav.review.request;

import com.nortetia.roav.review.ReviewCheckInfo;

public class AppReviewRecordRequest extends BaseReviewRequest {
    /**
     * Static, so Gson leaves it out of the JSON body.
     */
    private static final String APP_REVIEW_RECORD_TRANSACTION = "AppReviewRecordTransaction";

    boolean like_or_not;

    public AppReviewRecordRequest(ReviewCheckInfo checkInfo, boolean disLikeOrNot) {
        super(checkInfo);
        like_or_not = disLikeOrNot;
    }

}
