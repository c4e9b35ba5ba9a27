/*
 * Sends one feedback message made of the user's email and text.
 */
package com.nortetia.roav.spectrum.home.presenter;

public interface IFeedbackPresenter {

    void sendFeedback(String email, String content);
}
