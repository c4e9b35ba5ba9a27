package com.qc.app.common.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;

import com.nortetia.roav.utils.storage.SPHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AccountUtilsTest {

    private static void saveSession(Activity activity, String expiresAt) {
        // As the log-in presenter stores a session.
        SPHelper.get(activity, "account").putString("recent_login_email", "a@b.example")
                .putString("email", "a@b.example").putString("auth_token", "token-1")
                .putString("token_expires_at", expiresAt).putInt("account_type", 2).commit();
    }

    @Test
    public void logInStateFollowsTheStoredSession() {
        Activity activity = Robolectric.buildActivity(Activity.class).get();
        assertFalse(AccountUtils.isLogin(activity));

        saveSession(activity, "2999-01-01T00:00:00Z");
        assertTrue(AccountUtils.isLogin(activity));
        AccountUtils.autoLogin(activity);
        assertTrue(AccountUtils.isLogin(activity));

        // Log-out keeps the e-mail for the next log-in; an expired token logs out on start.
        saveSession(activity, String.valueOf(System.currentTimeMillis() / 1000 - 60));
        AccountUtils.autoLogin(activity);
        assertFalse(AccountUtils.isLogin(activity));
        assertEquals("a@b.example", SPHelper.get(activity, "account").getString("recent_login_email"));

        // Deleting the account clears everything.
        saveSession(activity, "");
        AccountUtils.deleteLogout(activity);
        assertFalse(AccountUtils.isLogin(activity));
        assertNull(SPHelper.get(activity, "account").getString("recent_login_email"));
    }
}
