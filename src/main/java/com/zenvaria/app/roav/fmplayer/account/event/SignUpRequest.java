package com.zenvaria.app.roav.fmplayer.account.event;

/**
 * Body of the sign-up request (POST "registrations/"), written as JSON by Gson.
 */
public class SignUpRequest {
    public String email;
    public String password;
    public String nick_name;
    public String country_code;

    public SignUpRequest(String email, String password, String username, String countryCode) {
        this.email = email;
        this.password = password;
        this.nick_name = username;
        this.country_code = countryCode;
    }
}
