/*
 * Builds four DialogTitle texts from string resources, each with a positive and a negative button
 * label. It bundles them as the like-app, chat, app-review and campaign titles of a ReviewTitles.
 */
package com.qc.app.common.utils;

import android.content.Context;

import com.qc.app.common.R;
import com.nortetia.roav.review.DialogTitle;
import com.nortetia.roav.review.ReviewTitles;

public class ReviewTitleFactory {

    /**
     * Strings are read on every call, so the texts follow the given context's current locale.
     */
    public static ReviewTitles getReviewTitle(Context context) {
        DialogTitle likeAppTitle = new DialogTitle.Builder()
                .message(context.getString(R.string.enjoy_roav_sepctrum))
                .positive(context.getString(R.string.yes_very))
                .negative(context.getString(R.string.not_really))
                .build();

        DialogTitle chatTitle = new DialogTitle.Builder()
                .message(context.getString(R.string.like_to_chat_with_roav))
                .positive(context.getString(R.string.ok_sure))
                .negative(context.getString(R.string.no_thanks))
                .build();

        DialogTitle appReviewTitle = new DialogTitle.Builder()
                .message(context.getString(R.string.if_to_rate_on_app_sotre))
                .positive(context.getString(R.string.ok_sure))
                .negative(context.getString(R.string.not_now))
                .build();

        // Unlike the other three titles, this one gets button labels only and no message.
        DialogTitle campaignTitle = new DialogTitle.Builder()
                .positive(context.getString(R.string.ok_sure))
                .negative(context.getString(R.string.no_thanks))
                .build();

        return new ReviewTitles.Builder()
                .likeAppTitle(likeAppTitle)
                .chatTitle(chatTitle)
                .appReviewTitle(appReviewTitle)
                .campaignTitle(campaignTitle)
                .build();
    }
}
