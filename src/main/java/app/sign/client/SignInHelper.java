package app.sign.client;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import app.util.AppUtils;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.tasks.Task;
import com.jkeasyvoice.recorder.R;
import com.solvavan.superrecorder.activity.SignActivity;

/**
 * Wraps the Google sign-in client and hands the server auth code, or a failure, to SignActivity.
 */
public class SignInHelper {
    public Activity activity;
    public SignInCallback callback;
    public GoogleSignInClient signInClient;

    /**
     * Any other request code is ignored, so the sign-in intent must be launched with 768 for its
     * result to arrive here.
     */
    public void onActivityResult(int requestCode, Intent data) {
        // Only the result of the Google sign-in flow is handled here
        if (requestCode == 768) {
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            try {
                GoogleSignInAccount account = task.getResult(ApiException.class);
                // A null account yields a null auth code, which is still forwarded to the
                // callback.
                String serverAuthCode = account == null ? null : account.getServerAuthCode();
                if (callback != null) {
                    callback.onAuthCode(serverAuthCode);
                }
            } catch (ApiException e) {
                e.printStackTrace();
                // With no callback the failure is only printed, and no toast or finish follows.
                if (callback != null) {
                    activity.finish();
                    AppUtils.showToastRes(R.string.oauth_failed);
                    Log.e("STT_ERR", "onGetServerAuthCodeError");
                }
            }
        }
    }

    /**
     * forceCodeForRefreshToken is passed to requestServerAuthCode; the client is built from these
     * options at construction.
     */
    public SignInHelper(Activity activity, String oauthClientId, boolean forceCodeForRefreshToken) {
        this.activity = activity;

        // Configure sign-in to request a server auth code with the Cloud Platform
        // scope and the user's e-mail.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestScopes(new Scope("https://www.googleapis.com/auth/cloud-platform"))
                .requestServerAuthCode(oauthClientId, forceCodeForRefreshToken)
                .requestEmail()
                .build();

        // Build a GoogleSignInClient with the options specified by gso.
        signInClient = GoogleSignIn.getClient(activity, gso);
    }

    /**
     * Receives the server auth code of a finished sign-in; the code is null when the account gave
     * none.
     */
    public interface SignInCallback {
        void onAuthCode(String code);
    }
}
