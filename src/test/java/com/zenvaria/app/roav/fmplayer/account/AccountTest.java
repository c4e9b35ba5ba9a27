/*
 * Runs the account screens against AppServer, which is started once for the class, and
 * re-initialises ARouter for each test's application. The submit helper fills an e-mail form,
 * clicks submit and polls the main looper until an error shows or the screen finishes. Each test
 * then reads the outcome as that error text, the next started activity and the session state from
 * AccountUtils. Within a test the session carries across screens: a sign-up leaves the user logged
 * in, and the later account, delete and drawer steps rely on that. emailOfNextLogIn opens a new
 * e-mail log-in screen to see what it fills in.
 */
package com.zenvaria.app.roav.fmplayer.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.text.method.PasswordTransformationMethod;
import android.widget.TextView;

import com.zenvaria.app.roav.bt.activity.DeviceConnectActivity;
import com.zenvaria.app.roav.fmplayer.R;
import com.afollestad.materialdialogs.DialogAction;
import com.alibaba.android.arouter.launcher.ARouter;
import com.afollestad.materialdialogs.MaterialDialog;
import com.zenvaria.app.roav.fmplayer.account.delete.AccountActivity;
import com.zenvaria.app.roav.fmplayer.account.delete.DeleteAccountActivity;
import com.zenvaria.app.roav.fmplayer.account.login.LoginActivity;
import com.zenvaria.app.roav.fmplayer.account.login.emailLogin.LoginWithEmailActivity;
import com.zenvaria.app.roav.fmplayer.account.register.SignUpActivity;
import com.zenvaria.app.roav.fmplayer.account.retrieve.RetrievePasswordActivity;
import com.qc.app.common.account.AccountUtils;
import com.zenvaria.app.roav.fmplayer_f3.activity.F3MainActivity;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import standin.server.AppServer;

/**
 * E-mail sign-up and log-in against the stand-in server: a sign-up stores the session and goes on
 * to device connect; each screen shows its error for a bad input; from the account page the
 * password is retrieved and the account deleted, which logs out, returns to the login screen and
 * leaves no e-mail to fill in; the F3 drawer's log-out, once confirmed, ends the session, opens the
 * login screen and keeps the e-mail for the next log-in. The right password logs in.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    /**
     * Started once before any test, since the sign-up, log-in, retrieve and delete requests all go
     * to it.
     */
    @BeforeClass
    public static void server() {
        AppServer.start();
    }

    @Before
    public void routerOnThisApp() {
        // ARouter keeps the first Application it was given for the life of the JVM; here each
        // test has its own.
        ReflectionHelpers.setStaticField(ARouter.class, "hasInit", false);
        // init has to come after hasInit is cleared, so ARouter binds to the application of the
        // test about to run.
        ARouter.init(RuntimeEnvironment.getApplication());
    }

    /**
     * Takes the view ids of the form's fields, button and error label, so one helper serves both
     * sign-up and e-mail log-in. It returns the error label's text, which is empty when the screen
     * finished without showing an error, as after a successful sign-up or log-in.
     */
    private static String submit(Activity screen, int email, int password, int submit, int error, String mail, String pwd) throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idle();
        ((TextView) screen.findViewById(error)).setText(null);
        ((TextView) screen.findViewById(email)).setText(mail);
        ((TextView) screen.findViewById(password)).setText(pwd);
        screen.findViewById(submit).performClick();
        // The server answers on its own thread, in real time.
        for (int i = 0; i < 50 && ((TextView) screen.findViewById(error)).getText().length() == 0 && !screen.isFinishing(); i++) {
            // Up to 50 rounds of 100 ms, about five seconds in all; the loop stops early once the
            // error label has text or the screen is finishing.
            Thread.sleep(100);
            // Idling after each sleep delivers to the views whatever the server's reply posted to
            // the main thread.
            shadowOf(Looper.getMainLooper()).idle();
        }
        return ((TextView) screen.findViewById(error)).getText().toString();
    }

    @Test
    public void signUpAndLogInShowTheirErrorsAndTheRightPasswordLogsIn() throws Exception {
        Activity signUp = Robolectric.buildActivity(SignUpActivity.class).setup().get();
        // A malformed e-mail and then a short password each show their own string resource before
        // a valid pair signs up.
        assertEquals(signUp.getString(R.string.account_error_mail_invalid),
                submit(signUp, R.id.sign_up_email_input, R.id.sign_up_password_input, R.id.sign_up_submit, R.id.sign_up_error_msg, "ann.example", "secret123"));
        assertEquals(signUp.getString(R.string.account_password_tip),
                submit(signUp, R.id.sign_up_email_input, R.id.sign_up_password_input, R.id.sign_up_submit, R.id.sign_up_error_msg, "ann@example.com", "short"));
        // The returned text is ignored; success is checked through the started activity and the
        // session below.
        submit(signUp, R.id.sign_up_email_input, R.id.sign_up_password_input, R.id.sign_up_submit, R.id.sign_up_error_msg, "ann@example.com", "secret123");
        assertEquals(DeviceConnectActivity.class.getName(), shadowOf(signUp.getApplication()).getNextStartedActivity().getComponent().getClassName());
        assertTrue(AccountUtils.isLogin(signUp));

        Activity login = Robolectric.buildActivity(LoginWithEmailActivity.class).setup().get();
        assertEquals(login.getString(R.string.account_error_password_invalid),
                submit(login, R.id.login_email_input, R.id.login_password_input, R.id.login_submit, R.id.login_error_msg, "ann@example.com", "short"));
        // The wrong-password message is checked as a literal, not as a string resource.
        assertEquals("The password is wrong.",
                submit(login, R.id.login_email_input, R.id.login_password_input, R.id.login_submit, R.id.login_error_msg, "ann@example.com", "wrong-pass"));
        // the right password: the log-in becomes the session and goes on to device connect
        AccountUtils.logout(login);
        // Logging out and clearing the started activities first means the session and the
        // DeviceConnectActivity intent checked next can only come from this log-in.
        shadowOf(login.getApplication()).clearNextStartedActivities();
        // An empty error means the screen finished without showing one.
        assertEquals("", submit(login, R.id.login_email_input, R.id.login_password_input, R.id.login_submit, R.id.login_error_msg, "ann@example.com", "secret123"));
        assertEquals(DeviceConnectActivity.class.getName(), shadowOf(login.getApplication()).getNextStartedActivity().getComponent().getClassName());
        assertTrue(AccountUtils.isLogin(login));
    }

    @Test
    public void signUpHidesThePassword() {
        Activity signUp = Robolectric.buildActivity(SignUpActivity.class).setup().get();
        TextView password = signUp.findViewById(R.id.sign_up_password_input);
        password.setText("secret123");
        // The password field carries a password transformation, so the typed text is masked.
        assertTrue(password.getTransformationMethod() instanceof PasswordTransformationMethod);
    }

    @Test
    public void accountPageRetrievesPasswordAndDeletesTheAccount() throws Exception {
        Activity signUp = Robolectric.buildActivity(SignUpActivity.class).setup().get();
        submit(signUp, R.id.sign_up_email_input, R.id.sign_up_password_input, R.id.sign_up_submit, R.id.sign_up_error_msg, "bob@example.com", "secret123");
        Application app = signUp.getApplication();
        // Clearing the sign-up's started activities means the next one read is what the account
        // page's own clicks start.
        shadowOf(app).clearNextStartedActivities();

        Activity account = Robolectric.buildActivity(AccountActivity.class).setup().get();
        assertEquals("bob@example.com", ((TextView) account.findViewById(R.id.account_username)).getText().toString());
        account.findViewById(R.id.change_container).performClick();
        // Clicking change_container started the retrieve screen, which is built from that intent;
        // its e-mail field must show the signed-up address.
        Activity retrieve = Robolectric.buildActivity(RetrievePasswordActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        assertEquals("bob@example.com", ((TextView) retrieve.findViewById(R.id.retrieve_password_email_input)).getText().toString());
        retrieve.findViewById(R.id.retrieve_password_submit).performClick();
        // Polls for up to about five seconds for the success AlertDialog, since the retrieve
        // request goes to the server.
        for (int i = 0; i < 50 && !(ShadowDialog.getLatestDialog() instanceof AlertDialog); i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(retrieve.getString(R.string.account_retrieve_password_success), shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage());

        account.findViewById(R.id.account_delete_container).performClick();
        Intent next = shadowOf(app).getNextStartedActivity();
        // Built from the intent the delete row started; the looper is idled so its setup work
        // finishes before the delete button is clicked.
        Activity delete = Robolectric.buildActivity(DeleteAccountActivity.class, next).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        delete.findViewById(R.id.btn_delete_account).performClick();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        // After the confirm click, each round sleeps 100 ms and advances the looper clock by 500
        // ms so delayed posts run too, for up to 50 rounds, until the delete screen is finishing.
        for (int i = 0; i < 50 && !delete.isFinishing(); i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        }
        assertFalse(AccountUtils.isLogin(app));
        // The account page, still open from before, must be finishing as well.
        assertTrue(account.isFinishing());
        assertEquals(LoginActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        // nothing of the deleted account is left for the next log-in
        assertEquals("", emailOfNextLogIn());
    }

    /** The e-mail that the e-mail log-in screen fills in when it opens. */
    private static String emailOfNextLogIn() {
        // A new screen on each call, so the value is what it fills in as it opens, not text typed
        // on an earlier screen.
        Activity login = Robolectric.buildActivity(LoginWithEmailActivity.class).setup().get();
        return ((TextView) login.findViewById(R.id.login_email_input)).getText().toString();
    }

    @Test
    public void theF3DrawerLogsOut() throws Exception {
        Activity signUp = Robolectric.buildActivity(SignUpActivity.class).setup().get();
        submit(signUp, R.id.sign_up_email_input, R.id.sign_up_password_input, R.id.sign_up_submit, R.id.sign_up_error_msg, "cat@example.com", "secret123");
        Application app = signUp.getApplication();
        assertTrue(AccountUtils.isLogin(app));
        shadowOf(app).clearNextStartedActivities();

        // The F3 main screen is opened with an explicit intent while the sign-up's session is
        // still in place.
        Activity main = Robolectric.buildActivity(F3MainActivity.class, new Intent(app, F3MainActivity.class)).setup().get();
        main.findViewById(R.id.account_logout).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The confirm click's work runs on the main looper, so it is idled before the session and
        // the started activity are checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(AccountUtils.isLogin(app));
        assertEquals(LoginActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        // the log-out keeps the e-mail for the next log-in
        assertEquals("cat@example.com", emailOfNextLogIn());
    }
}
