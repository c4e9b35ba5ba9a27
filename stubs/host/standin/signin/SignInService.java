package standin.signin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Parcelable;

import com.facebook.AccessToken;
import com.facebook.AccessTokenSource;
import com.facebook.FacebookSdk;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.common.api.Status;

import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

/**
 * Stand-in for the Facebook and Google sign-in services, which a run here cannot reach: when the
 * app starts an SDK's sign-in screen for a result, it answers as that screen does once the user
 * has signed in. Facebook gets a new access token for the app's id (through the SDK's own result
 * class), Google an account made for that sign-in (an id, an e-mail and an id token).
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
            // an account made for this sign-in, through the SDK's own factory (id, id token, e-mail,
            // display, given and family name, photo, expiry in seconds, obfuscated id, scopes)
            String id = String.valueOf(Math.abs(UUID.randomUUID().getLeastSignificantBits()));
            String user = "user" + id.substring(id.length() - 6);
            GoogleSignInAccount account = ReflectionHelpers.callStaticMethod(GoogleSignInAccount.class, "zaa",
                    ClassParameter.from(String.class, id), ClassParameter.from(String.class, UUID.randomUUID().toString()),
                    ClassParameter.from(String.class, user + "@example.com"), ClassParameter.from(String.class, user),
                    ClassParameter.from(String.class, null), ClassParameter.from(String.class, null), ClassParameter.from(Uri.class, null),
                    ClassParameter.from(Long.class, System.currentTimeMillis() / 1000 + 3600), ClassParameter.from(String.class, id),
                    ClassParameter.from(Set.class, new HashSet<>(Arrays.asList(new Scope("profile"), new Scope("email")))));
            result.putExtra("googleSignInAccount", account).putExtra("googleSignInStatus", Status.RESULT_SUCCESS);
        } else {
            return null;
        }
        shadowOf(caller).receiveResult(signIn, Activity.RESULT_OK, result);
        return result;
    }
}
