/*
 * Unzips a mode's downloaded archive on its own thread into a folder keyed by mode id and version
 * code, then saves the mode as unpacked (state 5), pointing at that folder. If unzipping or saving
 * throws, the mode is dropped from the manager's map and its row deleted; either way the views are
 * refreshed.
 */
package app.recognizer.mode;

import com.solvavan.superrecorder.App;
import com.solvavan.superrecorder.dao.data.RecognizerMode;

import app.util.AppUtils;

import java.io.File;

public class ModeExtractThread extends Thread {
    private final RecognizerModeManager manager;
    private final RecognizerMode mode;

    public ModeExtractThread(RecognizerModeManager manager, RecognizerMode mode) {
        this.manager = manager;
        this.mode = mode;
    }

    @Override
    public void run() {
        File modeFile = new File(App.instance.getFilesDir(),
                "recognizer/mode/mode_" + mode.getModeId() + "/VC_" + mode.getVersionCode());
        if (!modeFile.exists()) {
            //noinspection ResultOfMethodCallIgnored
            modeFile.mkdirs();
        }
        try {
            String path = modeFile.getAbsolutePath();
            AppUtils.unzip(mode.getPath(), path, true);
            // From here the path names the unpacked folder, not the archive.
            mode.setPath(path);
            mode.setState(5);
            manager.saveMode(mode);
            manager.notifyViews();
        } catch (Exception e) {
            e.printStackTrace();
            // The archive cannot be unzipped: the mode is forgotten, so its row offers the download again
            manager.modesByKey.remove(manager.modeKey(mode));
            manager.deleteMode(mode);
            manager.notifyViews();
        }
    }
}
