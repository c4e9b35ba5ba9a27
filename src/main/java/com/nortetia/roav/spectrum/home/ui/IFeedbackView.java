/*
 * View for the feedback screen; onSendFeedbackComplete reports whether sending succeeded.
 */
package com.nortetia.roav.spectrum.home.ui;

import com.nortetia.roav.base.ui.IView;

public interface IFeedbackView extends IView {

    void onSendFeedbackComplete(boolean success);
}
