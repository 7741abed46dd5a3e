/*
 * Process-wide holder for which recognizer type is in use and whether recognition is switched on,
 * with both values kept in AppPrefs. Type 0 uses ModeSelector's selected mode and any other type
 * uses SttModelManager's config; getEngine and getActiveEngine choose between them.
 * setRecognizerType clears the outgoing side's selection before switching. setRecognizerOpen
 * notifies the VoiceAccessChecker list, and checkBeforeStart runs the purchase, language, network,
 * sign-in and balance checks in order. Recognizer errors reach the single IndexChangeListener on
 * the main thread through dispatchRecognizerError.
 */
package app.data.sign;

import android.app.Activity;

import app.util.AppUtils;

import com.jkeasyvoice.recorder.R;
import com.welnedor.billing.ProfessionalActivity;
import com.solvavan.superrecorder.activity.SignActivity;

import app.dialog.CheckBoxDialog;
import app.dialog.InsufficientBalanceDialog;
import app.data.SpeechQuotaManager;
import app.recognizer.mode.ModeSelector;
import app.media.wave.AppPrefs;
import app.net.MessageDispatcher;

import java.util.ArrayList;

public class RecognizerManager {

    /**
     * volatile so that the double-checked lock in getInstance publishes a fully constructed
     * object.
     */
    public static volatile RecognizerManager instance;
    public ArrayList<VoiceAccessChecker> listeners;
    public boolean recognizerOpen;
    /**
     * 0 selects the ModeSelector side and any other value the SttModelManager side;
     * checkBeforeStart treats only 1 as the online path.
     */
    public int recognizerType;
    public IndexChangeListener listener;

    /**
     * Restores both values from preferences (closed and type 0 when unset) and creates both
     * singletons before any listener is added to them.
     */
    public RecognizerManager() {
        recognizerOpen = AppPrefs.getInstance().prefs.getBoolean("recognizer_open", false);
        recognizerType = AppPrefs.getInstance().prefs.getInt("last_recognizer_id", 0);
        ModeSelector.getInstance();
        SttModelManager.getInstance();
        listeners = new ArrayList<>();
    }

    public void setProgressCallback(Callback callback) {
        ModeSelector.getInstance().setProgressCallback(callback);
    }

    /**
     * The same listener is registered with both sources, so it hears changes whichever type is
     * active; removeListener undoes both registrations.
     */
    public void addListener(ModelChangeListener listener) {
        ModeSelector.getInstance().modeListeners.add(listener);
        SttModelManager.getInstance().listeners.add(listener);
    }

    public void removeListener(ModelChangeListener listener) {
        ModeSelector.getInstance().modeListeners.remove(listener);
        SttModelManager.getInstance().listeners.remove(listener);
    }

    /**
     * May return null when the current type has nothing selected; checkBeforeStart uses that case
     * to ask for a language.
     */
    public OnlineSttConfig getEngine() {
        if (recognizerType == 0) {
            return ModeSelector.getInstance().getSelectedMode();
        } else {
            return SttModelManager.getInstance().config;
        }
    }

    /**
     * Unlike getEngine, returns only a configuration that the engine reports as ready, whether or
     * not the recognizer is open, so the switches can open it.
     */
    public OnlineSttConfig getActiveEngine() {
        if (recognizerType == 0) {
            return ModeSelector.getInstance().getReadySelectedMode();
        } else {
            return SttModelManager.getInstance().config;
        }
    }

    public void setRecognizerType(int type) {
        if (recognizerType == type) {
            return;
        }

        // The outgoing type's selection is cleared first, so switching back to it later starts
        // with nothing chosen.
        if (recognizerType == 0) {
            ModeSelector.getInstance().selectMode(null);
        } else {
            SttModelManager.getInstance().setConfig(null);
        }
        recognizerType = type;
        // apply writes to disk in the background; the field already holds the new value.
        AppPrefs.getInstance().prefs.edit().putInt("last_recognizer_id", recognizerType).apply();
    }

    public void setRecognizerOpen(boolean open) {
        // The early return means listeners hear only real transitions, never a repeated open or
        // close.
        if (recognizerOpen == open) {
            return;
        }

        recognizerOpen = open;
        if (open) {
            // Null entries in the list are skipped.
            for (int i = 0; i < listeners.size(); i++) {
                VoiceAccessChecker checker = listeners.get(i);
                if (checker != null) {
                    checker.onRecognizerOpened();
                }
            }
        } else {
            for (int i = 0; i < listeners.size(); i++) {
                VoiceAccessChecker checker = listeners.get(i);
                if (checker != null) {
                    checker.onRecognizerClosed();
                }
            }
        }
        AppPrefs.getInstance().prefs.edit().putBoolean("recognizer_open", open).apply();
    }

    public static RecognizerManager getInstance() {
        if (instance == null) {
            synchronized (RecognizerManager.class) {
                if (instance == null) {
                    instance = new RecognizerManager();
                }
            }
        }
        return instance;
    }

    public void checkBeforeStart(Activity activity) {
        // Without an order id, the user goes to the purchase screen before any other check runs.
        if (OnlineSttAccount.getInstance().orderId == null) {
            ProfessionalActivity.start(activity);
            return;
        }

        if (getEngine() == null) {
            new CheckBoxDialog(activity, R.string.select_language_tip).show();
            return;
        }

        // For type 1, no network (type -1) shows a toast, a missing openId opens sign-in, and
        // otherwise the balance is checked. Every other type, including 0, ends at the purchase
        // screen.
        if (recognizerType == 1) {
            if (AppUtils.getNetworkType() == -1) {
                AppUtils.showToastRes(R.string.net_error);
                return;
            }

            if (OnlineSttAccount.getInstance().openId == null) {
                SignActivity.start(activity, 0);
            } else {
                // For example, 14 999 ms remaining shows the low-balance dialog, while 15 000 ms
                // passes with no dialog.
                if (OnlineSttAccount.getInstance().getTimeoutMillis() < 15000) {
                    new InsufficientBalanceDialog(activity).show();
                }
            }
        } else {
            ProfessionalActivity.start(activity);
        }
    }

    /**
     * Returns false only for a non-zero type with no network; every other path returns true.
     */
    public boolean start() {
        if (recognizerType == 0) {
            if (SpeechQuotaManager.getInstance().getRemainingTime() > 0) {
            }
        } else {
            if (AppUtils.getNetworkType() == -1) {
                AppUtils.showToastRes(R.string.net_error);
                return false;
            }
            OnlineSttAccount.getInstance().hasPendingHistory();
        }
        return true;
    }

    public interface IndexChangeListener {
        void onRecognizerError(int errorCode);
    }

    public void dispatchRecognizerError(int errorCode) {
        // Runs on the main thread. The listener is read when the task runs, so one cleared in the
        // meantime is not called.
        MessageDispatcher.getMainHandler().post(() -> {
            if (listener != null) {
                listener.onRecognizerError(errorCode);
            }
        });
    }
}
