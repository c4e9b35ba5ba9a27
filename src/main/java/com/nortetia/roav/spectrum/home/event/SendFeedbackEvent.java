package com.nortetia.roav.spectrum.home.event;

import com.nortetia.roav.base.netnew.BaseRequest;
import com.nortetia.roav.spectrum.home.net.SendFeedbackRequest;

/**
 * A feedback message as the user wrote it; request() gives the body sent to the feedback server.
 */
public class SendFeedbackEvent {
    public String transaction;
    public String email;
    public String content;
    public String device_type;
    public String f4_version;
    public String user_id;

    public BaseRequest request() {
        return new SendFeedbackRequest(transaction, user_id, device_type, null, f4_version, email, content);
    }

    @Override
    public String toString() {
        return "SendFeedbackEvent{transaction=" + transaction + ", email=" + email + ", device_type="
                + device_type + ", f4_version=" + f4_version + ", user_id=" + user_id + "}";
    }
}
