package app.media.wave;

import android.app.Activity;

import app.config.ProStatus;
import app.dialog.AbandonDialog;
import app.util.AppUtils;

import com.jkeasyvoice.recorder.R;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * When the remote config's rule says so, asks a user without the pro subscription whether to
 * give up its features or to subscribe again, and counts the times it asked.
 */
public class ProPopupHelper {

    public void showProPopup(Activity activity) {
        // Shows no dialog over an activity that is finishing; the remote rule decides every other
        // case.
        if (activity.isFinishing() || !ProStatus.instance.shouldShowProPopup()) {
            return;
        }
        // A mutable list of the five feature names, shown in this order.
        ArrayList<String> features = new ArrayList<>(Arrays.asList(
                AppUtils.getStringRes(R.string.professional_function_hifi),
                AppUtils.getStringRes(R.string.professional_function_internal_recording),
                AppUtils.getStringRes(R.string.voice_change),
                AppUtils.getStringRes(R.string.professional_function_lock_audio),
                AppUtils.getStringRes(R.string.professional_function_1)));
        AbandonDialog dialog = new AbandonDialog(activity, R.string.professional_abandon_title, features);
        dialog.callback = new ProfessionalCallback(this, activity);
        dialog.show();
        // Counted only once the dialog is shown: one more showing, and the time of this one. apply
        // writes in the background.
        ProStatus.instance.prefs.edit()
                .putInt("pro_pop_times", ProStatus.instance.prefs.getInt("pro_pop_times", 0) + 1)
                .putLong("pro_pop_time", System.currentTimeMillis()).apply();
    }
}
