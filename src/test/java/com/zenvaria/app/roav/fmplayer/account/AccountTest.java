package com.zenvaria.app.roav.fmplayer.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.TextView;

import com.zenvaria.app.roav.bt.activity.DeviceConnectActivity;
import com.zenvaria.app.roav.fmplayer.R;
import com.zenvaria.app.roav.fmplayer.account.login.emailLogin.LoginWithEmailActivity;
import com.zenvaria.app.roav.fmplayer.account.register.SignUpActivity;
import com.qc.app.common.account.AccountUtils;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.server.AppServer;

/**
 * E-mail sign-up and log-in against the stand-in server: a sign-up stores the session and goes on
 * to device connect; each screen shows its error for a bad input.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    @BeforeClass
    public static void server() {
        AppServer.start();
    }

    private static String submit(Activity screen, int email, int password, int submit, int error, String mail, String pwd) throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idle();
        ((TextView) screen.findViewById(error)).setText(null);
        ((TextView) screen.findViewById(email)).setText(mail);
        ((TextView) screen.findViewById(password)).setText(pwd);
        screen.findViewById(submit).performClick();
        // The server answers on its own thread, in real time.
        for (int i = 0; i < 50 && ((TextView) screen.findViewById(error)).getText().length() == 0 && !screen.isFinishing(); i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return ((TextView) screen.findViewById(error)).getText().toString();
    }

    @Test
    public void signUpAndLogInShowTheirErrors() throws Exception {
        Activity signUp = Robolectric.buildActivity(SignUpActivity.class).setup().get();
        assertEquals(signUp.getString(R.string.account_error_mail_invalid),
                submit(signUp, R.id.sign_up_email_input, R.id.sign_up_password_input, R.id.sign_up_submit, R.id.sign_up_error_msg, "ann.example", "secret123"));
        assertEquals(signUp.getString(R.string.account_password_tip),
                submit(signUp, R.id.sign_up_email_input, R.id.sign_up_password_input, R.id.sign_up_submit, R.id.sign_up_error_msg, "ann@example.com", "short"));
        submit(signUp, R.id.sign_up_email_input, R.id.sign_up_password_input, R.id.sign_up_submit, R.id.sign_up_error_msg, "ann@example.com", "secret123");
        assertEquals(DeviceConnectActivity.class.getName(), shadowOf(signUp.getApplication()).getNextStartedActivity().getComponent().getClassName());
        assertTrue(AccountUtils.isLogin(signUp));

        Activity login = Robolectric.buildActivity(LoginWithEmailActivity.class).setup().get();
        assertEquals(login.getString(R.string.account_error_password_invalid),
                submit(login, R.id.login_email_input, R.id.login_password_input, R.id.login_submit, R.id.login_error_msg, "ann@example.com", "short"));
        assertEquals("The password is wrong.",
                submit(login, R.id.login_email_input, R.id.login_password_input, R.id.login_submit, R.id.login_error_msg, "ann@example.com", "wrong-pass"));
    }
}
