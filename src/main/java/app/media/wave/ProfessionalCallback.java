/*
 * Handles the two buttons of a dialog: the positive one opens ProfessionalActivity, the negative
 * one puts several recording preferences back to defaults and turns speech recognition off.
 */
package app.media.wave;

import android.app.Activity;

import app.data.sign.RecognizerManager;
import app.dialog.DialogCallback;

import com.welnedor.billing.ProfessionalActivity;

public class ProfessionalCallback implements DialogCallback {
    public final Activity activity;

    public ProfessionalCallback(ProPopupHelper that, Activity activity) {
        this.activity = activity;

    }

    @Override
    public void onPositive(Object param) {
        ProfessionalActivity.start(activity);
    }

    @Override
    public void onNegative() {
        final AppPrefs prefs = AppPrefs.getInstance();
        prefs.setMicSourceIndex(0);
        prefs.setSoundTouchIndex(0);
        int[] param = prefs.getRecorderParams();
        // Only a first recorder parameter of 128000 is changed, to 44100; the second and third are
        // written back unchanged.
        if (param[0] == 128_000) {
            prefs.setRecorderParams(44100, param[1], param[2]);
        }
        RecognizerManager.getInstance().setRecognizerOpen(false);
    }
}
