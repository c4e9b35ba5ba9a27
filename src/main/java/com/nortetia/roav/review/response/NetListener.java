package com.nortetia.roav.review.response;

/**
 * Callback for ReviewNetCenter requests, called on the main thread with either the parsed reply or
 * a failure.
 */
public interface NetListener {
    void onResponse(BaseCheckResponse response);
    void onFailed();
}
