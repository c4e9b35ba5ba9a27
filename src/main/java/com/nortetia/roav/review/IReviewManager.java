/*
 * Contract of the review manager: init supplies the context, gating flags and dialog texts, which
 * startReview then uses to run the review and campaign checks.
 */
package com.nortetia.roav.review;

import android.app.Activity;
import android.content.Context;

public interface IReviewManager {
    Context getContext();
    void startReview(Activity activity, String domain, ReviewCheckInfo info, AppReviewListener listener);
    void reportCampaignResult(int gotoTime, boolean hasGotoAmazon, String currentCampaignName, String jump_method);

    void init(Context context, boolean hasUseFunction, boolean hasShowAppReview, ReviewTitles reviewTitles);
}
