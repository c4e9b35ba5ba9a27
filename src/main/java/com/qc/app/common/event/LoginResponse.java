/*
 * Holds the login result fields parsed from the server's data object; isValid decides whether they
 * are enough to store as a session.
 */
package com.qc.app.common.event;

import android.text.TextUtils;

/**
 * 登录成功时服务器返回的 "data"。
 */
public class LoginResponse {
    public String email;
    public String auth_token;
    public String token_expires_at;
    public String nick_name;
    public String user_id;

    /**
     * 必须带有邮箱和 token 才能保存为登录状态。
     */
    public boolean isValid() {
        // Expiry, nickname and user id may be empty; only email and token are required.
        return !TextUtils.isEmpty(email) && !TextUtils.isEmpty(auth_token);
    }
}
