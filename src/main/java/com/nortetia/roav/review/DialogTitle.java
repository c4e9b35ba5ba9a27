/*
 * Immutable set of three dialog strings (message, positive and negative button text) assembled
 * through the nested Builder; ReviewManager reads one per dialog it shows.
 */
package com.nortetia.roav.review;

public class DialogTitle {

    private String message;
    private String positive;
    private String negative;

    private DialogTitle(Builder builder) {
        message = builder.message;
        positive = builder.positive;
        negative = builder.negative;
    }

    public String getMessage() {
        return message;
    }

    public String getPositive() {
        return positive;
    }

    public String getNegative() {
        return negative;
    }


    public static final class Builder {
        private String message;
        private String positive;
        private String negative;

        public Builder() {
        }

        public Builder message(String val) {
            message = val;
            return this;
        }

        public Builder positive(String val) {
            positive = val;
            return this;
        }

        public Builder negative(String val) {
            negative = val;
            return this;
        }

        /**
         * Copies the builder's current values, so later setter calls do not change an already
         * built title; any value never set stays null.
         */
        public DialogTitle build() {
            return new DialogTitle(this);
        }
    }
}
