/*
 * Keeps login state in the "account" preference store. isLogin checks for a saved token, and
 * autoLogin checks the token's expiry at startup. The two logout methods remove either the listed
 * session keys or everything. An expiry value that cannot be parsed leaves the session in place.
 */
package com.qc.app.common.account;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.nortetia.roav.utils.storage.SPHelper;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 登录状态：会话保存在 "account" 中（登录/注册成功时写入）。
 */
public class AccountUtils {

    private static final String ACCOUNT = "account";

    /**
     * Only these keys are removed by logout; any other key in the store is kept.
     */
    private static final String[] SESSION_KEYS = {"email", "auth_token", "token_expires_at",
            "nick_name", "user_id", "account_type"};

    /**
     * Tried in this order, and the first pattern that parses wins.
     */
    private static final String[] EXPIRES_FORMATS = {"yyyy-MM-dd'T'HH:mm:ssXXX", "yyyy-MM-dd'T'HH:mm:ss.SSSXXX",
            "yyyy-MM-dd HH:mm:ss"};

    public static boolean isLogin(Context context) {
        return !TextUtils.isEmpty(SPHelper.get(context, ACCOUNT).getString("auth_token"));
    }

    /**
     * 启动时沿用保存的会话；token 已过期时退出登录，下次启动进入登录页。
     */
    public static void autoLogin(Activity activity) {
        Date expiresAt = parseExpires(SPHelper.get(activity, ACCOUNT).getString("token_expires_at"));
        // A missing or unparsable expiry gives null and keeps the session; only a time strictly
        // before now logs out.
        if (expiresAt != null && expiresAt.before(new Date())) {
            logout(activity);
        }
    }

    /**
     * 清除会话，保留最近登录的邮箱（登录页预填）。
     */
    public static void logout(Context context) {
        SPHelper helper = SPHelper.get(context, ACCOUNT);
        for (String key : SESSION_KEYS) {
            helper.remove(key);
        }
        helper.commit();
    }

    /**
     * 账号已删除：清除全部账号数据。
     */
    public static void deleteLogout(Context context) {
        SPHelper.get(context, ACCOUNT).clear().commit();
    }

    /**
     * 过期时间：秒或毫秒时间戳，或 ISO 8601 时间；无法解析时为 null（不当作过期）。
     */
    private static Date parseExpires(String value) {
        if (TextUtils.isEmpty(value)) {
            return null;
        }
        if (TextUtils.isDigitsOnly(value)) {
            long time = Long.parseLong(value);
            // Values below 1e11 are taken as seconds and multiplied to milliseconds. 1500000000
            // becomes 1500000000000, while 1500000000000 is already at or above the limit and is
            // used unchanged.
            return new Date(time < 100000000000L ? time * 1000 : time);
        }
        for (String format : EXPIRES_FORMATS) {
            try {
                // Every Z becomes +00:00 so the XXX zone pattern can read it. A ParseException
                // moves on to the next pattern.
                return new SimpleDateFormat(format, Locale.US).parse(value.replace("Z", "+00:00"));
            } catch (ParseException ignored) {
            }
        }
        return null;
    }
}
