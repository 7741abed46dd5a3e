/*
 * Runs a sign-in screen whose outcome is an access token handed back to the caller. onCreate
 * checks for a server client id and builds a SignInHelper. confirm then launches the helper's
 * sign-in intent with request code 768, and onActivityResult passes that result back to the
 * helper. The helper's callback gives an auth code to OnlineSttAccount.exchangeAuthCode, and a
 * successful exchange is returned as result extras. Callers open the screen with start and read
 * the token back with parseSignResult, both of which use the same request code and extra keys.
 */
package com.solvavan.superrecorder.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import app.util.AppUtils;

import com.jkeasyvoice.recorder.R;
import com.welnedor.billing.ProfessionalActivity;

import app.dialog.BaseDialog;
import app.dialog.InsufficientBalanceDialog;
import app.data.EventLogger;
import app.data.sign.OnlineSttAccount;
import app.sign.client.SignInHelper;

public class SignActivity extends BaseActivity {
    public SignInHelper signClient;
    public View progressBar;

    /**
     * Shows the progress bar and clears the message, then empties the button's parent so the
     * sign-in flow cannot be started twice from the same screen.
     */
    public void confirm(View view) {
        progressBar.setVisibility(View.VISIBLE);
        ((TextView) findViewById(R.id.tv_msg)).setText("");
        ((ViewGroup) view.getParent()).removeAllViews();
        Intent signInIntent = signClient.signInClient.getSignInIntent();
        signClient.activity.startActivityForResult(signInIntent, 768);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_sign);

        // Without a server client id no sign-in can be made, so the screen logs an error, closes
        // and shows a failure toast.
        String serverClientId = OnlineSttAccount.getInstance().serverClientId;
        if (TextUtils.isEmpty(serverClientId)) {
            EventLogger.logError();
            finish();
            Log.e("STT_ERR", "serverClientId is empty");
            AppUtils.showToastRes(R.string.oauth_failed);
            return;
        }

        // A sign_type of 1, passed through start, replaces the default message with the
        // upgrade-to-pro tip.
        if (getIntent().getIntExtra("sign_type", 0) == 1) {
            ((TextView) findViewById(R.id.tv_msg)).setText(R.string.upgrade_pro_sign_tip);
        }
        progressBar = findViewById(R.id.progressBar);

        // The helper is built only when none exists yet, so a second onCreate on the same instance
        // does not replace the pending callback.
        if (signClient == null) {
            OnlineSttAccount account = OnlineSttAccount.getInstance();
            boolean refresh = false;
            // The revoked flag is consumed once and passed on to the sign-in helper
            if (account.tokenRevoked) {
                account.tokenRevoked = false;
                refresh = true;
            }
            signClient = new SignInHelper(this, serverClientId, refresh);
            signClient.callback = new SignInHelper.SignInCallback() {
                @Override
                public void onAuthCode(String code) {
                    OnlineSttAccount.getInstance().exchangeAuthCode(code, new OnlineSttAccount.AuthCallback() {
                        @Override
                        public void onAuthSuccess(OnlineSttAccount.AccessToken2 tk) {
                            // The extra keys "token" and "expiredTime" must match the ones
                            // parseSignResult reads.
                            Intent intent = new Intent();
                            intent.putExtra("token", tk.token);
                            intent.putExtra("expiredTime", tk.expireTime);
                            setResult(Activity.RESULT_OK, intent);
                            finish();
                        }

                        @Override
                        public void onAuthFailed(int errCode) {
                            // Code 2016 delays finish until the insufficient-balance dialog is
                            // dismissed; every other code finishes at once with a failure toast,
                            // and 2005 also opens ProfessionalActivity first.
                            if (errCode == 2016) {
                                final BaseDialog dialog = new InsufficientBalanceDialog(SignActivity.this);
                                dialog.addOnDismissListener(dialogInterface -> finish());
                                showDialog(dialog.createDialog());
                            } else {
                                if (errCode == 2005) {
                                    ProfessionalActivity.start(SignActivity.this);
                                }
                                finish();
                                AppUtils.showToastRes(R.string.oauth_failed);
                                Log.e("STT_ERR", "onUpdateTokenFail");
                            }
                        }
                    });
                }
            };
        }
    }

    /**
     * Returns a token only for request code 768 with RESULT_OK, a non-null token and an expiry
     * later than the current epoch milliseconds; otherwise returns null. For example, a missing
     * expiredTime extra defaults to 0, which is in the past, so the result is null.
     */
    public static OnlineSttAccount.AccessToken2 parseSignResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 768 && resultCode == Activity.RESULT_OK && data != null) {
            OnlineSttAccount.AccessToken2 tk = new OnlineSttAccount.AccessToken2();
            tk.token = data.getStringExtra("token");
            tk.expireTime = data.getLongExtra("expiredTime", 0);
            if (tk.token != null && tk.expireTime > System.currentTimeMillis()) {
                return tk;
            }
        }
        return null;
    }

    public static void start(Activity activity, int signType) {
        Intent intent = new Intent(activity, SignActivity.class);
        intent.putExtra("sign_type", signType);
        activity.startActivityForResult(intent, 768);
    }

    public void cancel(View v) {
        finish();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results are forwarded with their request code so the helper can pick out its own sign-in
        // result and then fire onAuthCode.
        if (signClient != null) {
            signClient.onActivityResult(requestCode, data);
        }
    }
}
