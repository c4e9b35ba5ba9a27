/*
 * Holds the values of one feedback submission in public fields: the user, device type, serial
 * number, firmware version, email and message text. The transaction id is passed up to
 * BaseRequest.
 */
package com.nortetia.roav.spectrum.home.net;

import com.nortetia.roav.base.netnew.BaseRequest;

public class SendFeedbackRequest extends BaseRequest {
    public String user_id;
    public String device_type;
    public String sn;
    public String rom_version;
    public String email;
    public String content;

    public SendFeedbackRequest(String transaction, String user_id, String device_type, String sn,
                               String rom_version, String email, String content) {
        super(transaction);
        this.user_id = user_id;
        this.device_type = device_type;
        this.sn = sn;
        this.rom_version = rom_version;
        this.email = email;
        this.content = content;
    }
}
