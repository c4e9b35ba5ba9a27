package com.qc.app.common.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.nortetia.roav.Waiting;
import com.qc.app.common.account.AccountUtils;
import com.qc.app.common.event.LoginResponse;
import com.qc.app.library.utils.other.ContextUtils;
import com.nortetia.roav.network.OkHttpRequestService;
import com.nortetia.roav.utils.storage.SPHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Request;
import standin.server.AppServer;

/** The account calls as the account screens send them, answered by the stand-in server. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class AccountCallsTest {

    private final OkHttpRequestService service = new OkHttpRequestService(AccountHttpEngine.getInstance());

    @Before
    public void setUp() {
        AppServer.start();
        ContextUtils.getInstance().setContext(RuntimeEnvironment.getApplication());
    }

    /** As the delete screen does after a deletion: the stored session goes too. */
    @After
    public void tearDown() {
        AccountUtils.deleteLogout(RuntimeEnvironment.getApplication());
    }

    @Test
    public void signUpLogInWrongPasswordAndDelete() throws Exception {
        String email = "driver" + System.nanoTime() + "@mail.example";
        LoginResponse signedUp = ((AccountResponse) send(new AccountRequestBuilder().extendUrl("registrations/")
                .postJson(credentials(email, "password8")).doNotAuth().tag("sign-up").build()))
                .getIgnoreOutside(LoginResponse.class);
        assertEquals(email, signedUp.email);
        assertTrue(signedUp.isValid());

        ResponseError wrong = (ResponseError) send(new AccountRequestBuilder().extendUrl("sessions/")
                .postJson(credentials(email, "password9")).doNotAuth().tag("email-login").build());
        assertEquals(401, wrong.http_code);
        assertEquals("The password is wrong.", wrong.error);

        LoginResponse session = ((AccountResponse) send(new AccountRequestBuilder().extendUrl("sessions/")
                .postJson(credentials(email, "password8")).doNotAuth().tag("email-login").build()))
                .getIgnoreOutside(LoginResponse.class);
        assertEquals(signedUp.user_id, session.user_id);
        SPHelper account = SPHelper.get(RuntimeEnvironment.getApplication(), "account");
        account.putString("auth_token", session.auth_token);
        account.apply();

        // the builder sends the stored token; the account is gone afterwards
        AccountResponse deleted = (AccountResponse) send(new AccountRequestBuilder()
                .extendUrl("registrations/destroy_user").postJson(new HashMap<>()).tag("delete_account").build());
        assertEquals(200, deleted.code());
        ResponseError gone = (ResponseError) send(new AccountRequestBuilder().extendUrl("sessions/")
                .postJson(credentials(email, "password8")).doNotAuth().tag("email-login").build());
        assertEquals(404, gone.http_code);
        assertEquals("email_not_found", gone.err_code);
    }

    private static Map<String, String> credentials(String email, String password) {
        Map<String, String> body = new HashMap<>();
        body.put("email", email);
        body.put("password", password);
        return body;
    }

    /** Sends through AccountHttpEngine and returns the AccountResponse or ResponseError handed on. */
    private Object send(Request request) throws Exception {
        final Object[] result = new Object[1];
        service.sendRequest(request, new AccountRequestCallback() {
            @Override
            public void onSuccess(AccountResponse body) {
                result[0] = body;
            }

            @Override
            public void onError(ResponseError error) {
                result[0] = error;
            }
        });
        Waiting.until("the answer to " + request.url(), () -> result[0] != null);
        return result[0];
    }
}
