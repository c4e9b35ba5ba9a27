package com.zenvaria.app.roav.fmplayer.account.event;

import android.text.TextUtils;

/**
 * The "data" of a sign-up answer: the new account's session.
 */
public class SignUpResponse {
    public String email;
    public String auth_token;
    public String token_expires_at;
    public String nick_name;
    public String user_id;

    /**
     * A session is usable only with its token and the account's e-mail.
     */
    public boolean isValid() {
        return !TextUtils.isEmpty(auth_token) && !TextUtils.isEmpty(email);
    }
}
