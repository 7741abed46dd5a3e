/*
 * Holds the user's choice of recognizer mode, persisted in preferences as mode id plus version
 * code, and the list of modes offered for download. The list is filled through setModes from
 * ModeListLoader, or from the manager's locally known modes when the fetch fails; selection
 * listeners refresh after each fill, and mode listeners hear of each change of selection. Lookups
 * of the selected mode go through RecognizerModeManager, whose map uses the same id and version
 * pair.
 */
package app.recognizer.mode;

import com.solvavan.superrecorder.dao.data.RecognizerMode;

import app.data.edit.RecordInfo;
import app.data.sign.Callback;
import app.data.sign.ModelChangeListener;
import app.data.sign.RecognizerManager;
import app.media.wave.AppPrefs;

import java.io.File;
import java.util.ArrayList;

public class ModeSelector implements ModeListLoader.LoadCallback {
    /**
     * Volatile so the double-checked lazy creation in getInstance publishes a fully built object.
     */
    public static volatile ModeSelector instance;

    public int selectedModeId;
    public int selectedVersionCode;
    public final ArrayList<RecordInfo> modes = new ArrayList<>();
    public boolean stale;
    public ArrayList<SelectionListener> selectionListeners;
    public ArrayList<ModelChangeListener> modeListeners;

    public ModeSelector() {
        // Called only for its side effect of creating the manager and, when permissions allow,
        // queueing its load from the database.
        RecognizerModeManager.getInstance();
        stale = true;

        selectionListeners = new ArrayList<>();
        modeListeners = new ArrayList<>();
        // A value of -1 in either field means nothing is selected, the same values
        // selectMode(null) stores.
        selectedModeId = AppPrefs.getInstance().prefs.getInt("selected_recognizer_mode_id", -1);
        selectedVersionCode = AppPrefs.getInstance().prefs.getInt("selected_recognizer_mode_vc", -1);
    }

    public static ModeSelector getInstance() {
        if (instance == null) {
            synchronized (ModeSelector.class) {
                if (instance == null) {
                    instance = new ModeSelector();
                }
            }
        }
        return instance;
    }

    public RecordInfo getModeAt(int index) {
        return modes.get(index);
    }

    public void addSelectionListener(SelectionListener l) {
        if (l != null) {
            if (!selectionListeners.contains(l)) {
                selectionListeners.add(l);
            }
        }
    }

    /**
     * Returns the selected mode only when the recognizer is open, the mode is unpacked (state 5)
     * and its folder still exists; getReadySelectedMode skips the first and last checks.
     */
    public RecognizerMode getSelectedMode() {
        RecognizerManager rm = RecognizerManager.getInstance();
        if (!rm.recognizerOpen) {
            return null;
        }
        RecognizerMode mode = RecognizerModeManager.getInstance().
                getMode(selectedModeId, selectedVersionCode);
        if (mode != null) {
            int state = mode.getState();
            if (state == 5) {
                if (new File(mode.getPath()).exists()) {
                    return mode;
                }
            }
        }
        return null;
    }

    public RecognizerMode getReadySelectedMode() {
        RecognizerMode mode = RecognizerModeManager.getInstance().
                getMode(selectedModeId, selectedVersionCode);
        if (mode != null) {
            int state = mode.getState();
            if (state == 5) {
                return mode;
            }
        }
        return null;
    }

    @Override
    public void setModes(ArrayList<RecordInfo> recordList) {
        // A failed fetch fills the list from locally known modes only when it is empty, so an
        // earlier server list is kept, and stale keeps its value.
        if (recordList == null) {
            if (modes.size() == 0) {
                ArrayList<RecordInfo> infos = RecognizerModeManager.getInstance().listModes();
                modes.addAll(infos);
            }
        } else {
            stale = false;
            synchronized (modes) {
                if (modes.size() != 0) {
                    modes.clear();
                }
                modes.addAll(recordList);
            }
        }
        for (int i = 0; i < selectionListeners.size(); i++) {
            SelectionListener l = selectionListeners.get(i);
            if (l != null) {
                l.refreshEmptyState();
            }
        }
    }

    public void selectMode(RecognizerMode mode) {
        if (mode == null) {
            selectedModeId = -1;
            selectedVersionCode = -1;
        } else {
            // Reselecting the same mode returns early, so preferences are not rewritten and
            // listeners are not notified.
            if (mode.getModeId() == selectedModeId && selectedVersionCode == mode.getVersionCode()) {
                return;
            }
            selectedModeId = mode.getModeId();
            selectedVersionCode = mode.getVersionCode();
        }
        AppPrefs.getInstance().prefs.edit().putInt("selected_recognizer_mode_id",
                selectedModeId).apply();
        AppPrefs.getInstance().prefs.edit().putInt("selected_recognizer_mode_vc",
                selectedVersionCode).apply();
        for (int i = 0; i < modeListeners.size(); i++) {
            ModelChangeListener l = modeListeners.get(i);
            if (l != null) {
                // Listeners receive null when the selection is cleared.
                l.onConfigChanged(mode);
            }
        }
    }

    public void setProgressCallback(Callback cb) {
        RecognizerModeManager.getInstance().progressCallback = cb;
    }

    public interface SelectionListener {
        void refreshEmptyState();
    }
}
