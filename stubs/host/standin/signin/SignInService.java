package standin.signin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Parcelable;

import com.facebook.AccessToken;
import com.facebook.AccessTokenSource;
import com.facebook.FacebookSdk;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.Status;

import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.Arrays;
import java.util.Date;
import java.util.UUID;

/**
 * Stand-in for the Facebook and Google sign-in services, which a run here cannot reach: when the
 * app starts an SDK's sign-in screen for a result, it answers as that screen does once the user
 * has signed in. Facebook gets a new access token for the app's id (through the SDK's own result
 * class), Google a signed-in account.
 */
public final class SignInService {

    private SignInService() {
    }

    /** Answers the sign-in screen that the caller started with this intent; null for any other screen. */
    public static Intent answer(Activity caller, Intent signIn) throws ReflectiveOperationException {
        String screen = signIn.getComponent() == null ? "" : signIn.getComponent().getClassName();
        Intent result = new Intent();
        if (screen.equals("com.facebook.FacebookActivity")) {
            Object request = signIn.getBundleExtra("com.facebook.LoginFragment:Request").getParcelable("request");
            AccessToken token = new AccessToken(UUID.randomUUID().toString(), FacebookSdk.getApplicationId(),
                    String.valueOf(Math.abs(UUID.randomUUID().getLeastSignificantBits())), Arrays.asList("public_profile", "email"),
                    null, AccessTokenSource.WEB_VIEW, new Date(System.currentTimeMillis() + 3600_000L), null, null);
            Object success = ReflectionHelpers.callStaticMethod(Class.forName("com.facebook.login.LoginClient$Result"), "createTokenResult",
                    ClassParameter.from(Class.forName("com.facebook.login.LoginClient$Request"), request),
                    ClassParameter.from(AccessToken.class, token));
            result.putExtra("com.facebook.LoginFragment:Result", (Parcelable) success);
        } else if (screen.endsWith(".SignInHubActivity")) {
            result.putExtra("googleSignInAccount", GoogleSignInAccount.createDefault()).putExtra("googleSignInStatus", Status.RESULT_SUCCESS);
        } else {
            return null;
        }
        shadowOf(caller).receiveResult(signIn, Activity.RESULT_OK, result);
        return result;
    }
}
