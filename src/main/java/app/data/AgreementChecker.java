package app.data;

import android.app.Activity;

import app.dialog.DialogCallback;
import app.dialog.PrivacyAgreementDialog;
import app.media.wave.AppPrefs;

/**
 * The privacy agreement on first launch: accepted once, it is not asked again and the launch goes
 * on; declined, the app closes.
 */
public class AgreementChecker {

    public void check(Activity activity, Runnable onAccepted) {
        PrivacyAgreementDialog dialog = new PrivacyAgreementDialog(activity);
        dialog.callback = new DialogCallback() {
            @Override
            public void onPositive(Object result) {
                // The flag is written before onAccepted runs; check never reads it, so the caller
                // decides whether to show the dialog.
                AppPrefs.getInstance().prefs.edit().putBoolean("k_privacy_shown", true).apply();
                onAccepted.run();
            }

            @Override
            public void onNegative() {
                // Declining stores nothing, so the dialog comes again on the next launch.
                activity.finish();
            }
        };
        dialog.show();
    }
}
