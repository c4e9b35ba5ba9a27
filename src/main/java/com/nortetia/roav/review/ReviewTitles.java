/*
 * Immutable holder for four optional DialogTitle values, one per kind of review dialog, put
 * together with a fluent Builder. Any title not set on the builder stays null, so callers of the
 * getters must handle null.
 */
package com.nortetia.roav.review;

public class ReviewTitles {
    private DialogTitle chatTitle;
    private DialogTitle likeAppTitle;
    private DialogTitle appReviewTitle;
    private DialogTitle campaignTitle;

    private ReviewTitles(Builder builder) {
        likeAppTitle = builder.likeAppTitle;
        chatTitle = builder.chatTitle;
        appReviewTitle = builder.appReviewTitle;
        campaignTitle = builder.campaignTitle;
    }

    public DialogTitle getLikeAppTitle() {
        return likeAppTitle;
    }

    public DialogTitle getChatTitle() {
        return chatTitle;
    }

    public DialogTitle getAppReviewTitle() {
        return appReviewTitle;
    }

    public DialogTitle getCampaignTitle() {
        return campaignTitle;
    }

    /**
     * Each setter returns the same builder for chaining; build copies the current values into a
     * new object, so later changes to the builder leave already built titles untouched.
     */
    public static final class Builder {
        private DialogTitle likeAppTitle;
        private DialogTitle chatTitle;
        private DialogTitle appReviewTitle;
        private DialogTitle campaignTitle;

        public Builder() {
        }

        public Builder likeAppTitle(DialogTitle val) {
            likeAppTitle = val;
            return this;
        }

        public Builder chatTitle(DialogTitle val) {
            chatTitle = val;
            return this;
        }

        public Builder appReviewTitle(DialogTitle val) {
            appReviewTitle = val;
            return this;
        }

        public Builder campaignTitle(DialogTitle val) {
            campaignTitle = val;
            return this;
        }

        public ReviewTitles build() {
            return new ReviewTitles(this);
        }
    }
}
