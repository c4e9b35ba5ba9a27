package com.zenvaria.app.roav.fmplayer.account.event;

/**
 * Body of the e-mail log-in request (POST "sessions/"), written as JSON by Gson.
 */
public class LoginRequest {
    public String email;
    public String password;
    public String country_code;

    public LoginRequest(String email, String password, String countryCode) {
        this.email = email;
        this.password = password;
        this.country_code = countryCode;
    }
}
