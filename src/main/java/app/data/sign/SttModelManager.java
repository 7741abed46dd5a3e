/*
 * Keeps the current online recognition model as a singleton, restored from the online_stt_model
 * preference on first use. getConfig hides it while the recognizer is closed, and setConfig saves
 * a change to AppPrefs and tells each registered listener.
 */
package app.data.sign;

import android.content.SharedPreferences;

import app.media.wave.AppPrefs;
import app.media.wave.OnlineSttModel;

import java.util.ArrayList;

public class SttModelManager {
    public volatile static SttModelManager instance;
    public ArrayList<ModelChangeListener> listeners = new ArrayList<>();
    public OnlineSttConfig config;

    public SttModelManager() {
        AppPrefs appPrefs = AppPrefs.getInstance();
        SharedPreferences prefs = appPrefs.prefs;
        OnlineSttModel model = null;
        String saved = prefs.getString("online_stt_model", null);
        if (saved != null) {
            // stored as five comma-separated fields
            String[] parts = saved.split(",");
            // Any other field count leaves the config null.
            if (parts.length == 5) {
                model = new OnlineSttModel(appPrefs, parts);
            }
        }
        this.config = model;
    }

    public OnlineSttConfig getConfig() {
        if (!RecognizerManager.getInstance().recognizerOpen) {
            return null;
        }
        return config;
    }

    public static SttModelManager getInstance() {
        if (instance == null) {
            synchronized (SttModelManager.class) {
                if (instance == null) {
                    instance = new SttModelManager();
                }
            }
        }
        return instance;
    }

    public void setConfig(OnlineSttConfig conf) {
        // A new config with the same language as the current one is ignored, so switching between
        // two models of one language neither saves nor notifies; null can replace a config and is
        // passed to listeners.
        if (this.config == conf) {
            return;
        }
        if (config != null && conf != null && config.getLanguage().equals(conf.getLanguage())) {
            return;
        }

        this.config = conf;
        AppPrefs.getInstance().setOnlineSttModel(config);
        for (int i = 0; i < listeners.size(); i++) {
            ModelChangeListener listener = listeners.get(i);
            if (listener != null) {
                listener.onConfigChanged(config);
            }
        }
    }
}
