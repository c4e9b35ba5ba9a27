package com.nortetia.roav.review.response;

/**
 * Reply to the app-review check, adding the is_pushable flag to the common result fields.
 */
public class AppReviewCheckResponse extends BaseCheckResponse {
    public boolean is_pushable;
}
