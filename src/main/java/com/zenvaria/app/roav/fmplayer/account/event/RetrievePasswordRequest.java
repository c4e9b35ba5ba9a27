package com.zenvaria.app.roav.fmplayer.account.event;

/**
 * Body of the forgotten-password request (POST "users/forget_password").
 */
public class RetrievePasswordRequest {
    public String email;

    public RetrievePasswordRequest(String email) {
        this.email = email;
    }
}
