package testutil;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import app.data.SpeechSession;
import app.media.wave.AppPrefs;
import app.net.MessageDispatcher;

import com.jkeasyvoice.recorder.R;

import org.robolectric.shadows.ShadowDialog;

/**
 * Drives the password sheets the way a user does: keypad digits, the answer field, list choices.
 */
public final class PasswordInput {
    /**
     * KEYS[d] is the key for digit d.
     */
    static final int[] KEYS = {R.id.tv_number_0, R.id.tv_number_1, R.id.tv_number_2, R.id.tv_number_3,
            R.id.tv_number_4, R.id.tv_number_5, R.id.tv_number_6, R.id.tv_number_7, R.id.tv_number_8, R.id.tv_number_9};

    /**
     * Clicks the digits on the keypad of the sheet that shows last, and returns that sheet.
     */
    public static Dialog type(String digits) {
        // Idling first lets a sheet that was posted to show become the latest dialog.
        shadowOf(Looper.getMainLooper()).idle();
        Dialog sheet = ShadowDialog.getLatestDialog();
        for (char c : digits.toCharArray()) {
            // c - '0' turns the character into its index. Any character other than 0 to 9 throws
            // ArrayIndexOutOfBoundsException.
            sheet.findViewById(KEYS[c - '0']).performClick();
        }
        shadowOf(Looper.getMainLooper()).idle();
        return sheet;
    }

    /**
     * Types the protection answer into the sheet that shows last and submits it.
     */
    public static void answer(String value) {
        shadowOf(Looper.getMainLooper()).idle();
        Dialog sheet = ShadowDialog.getLatestDialog();
        ((EditText) sheet.findViewById(R.id.et_value)).setText(value);
        sheet.findViewById(R.id.btn_submit).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void choose(int which) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, which, which);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Lets the worker store the state, then drops what the running app held in memory.
     */
    public static SpeechSession restart() {
        // The worker's queue runs first, so stored state is written before the singletons go.
        // getInstance then loads it as a fresh start would.
        shadowOf(MessageDispatcher.workerLooper).idle();
        SpeechSession.instance = null;
        AppPrefs.instance = null;
        return SpeechSession.getInstance();
    }
}
