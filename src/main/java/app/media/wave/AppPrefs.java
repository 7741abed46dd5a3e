package app.media.wave;

import android.content.Context;
import android.content.SharedPreferences;

import app.data.sign.OnlineSttConfig;

import com.solvavan.superrecorder.App;

/**
 * The app's settings, one SharedPreferences file. Callers also read and write raw keys
 * through {@link #prefs}.
 */
public class AppPrefs {
    /**
     * volatile, so double-checked locking in getInstance never sees a half-built instance.
     */
    public static volatile AppPrefs instance;
    public SharedPreferences prefs;

    public AppPrefs(Context context) {
        prefs = context.getSharedPreferences("app_prefs", Context.MODE_PRIVATE);
    }

    public static AppPrefs getInstance() {
        if (instance == null) {
            synchronized (AppPrefs.class) {
                if (instance == null) {
                    // Built from App.appContext, so getInstance can be called anywhere once that
                    // is set.
                    instance = new AppPrefs(App.appContext);
                }
            }
        }
        return instance;
    }

    /**
     * The order id of the pro subscription bought on this device; empty without one.
     */
    public String getOpenId() {
        return prefs.getString("open_id", null);
    }

    /**
     * null until setSubscription has stored a token.
     */
    public String getOpenToken() {
        return prefs.getString("open_token", null);
    }

    /**
     * Stores the subscription's order id and purchase token; nulls clear them.
     */
    public void setSubscription(String orderId, String token) {
        // putString with null removes the key, so nulls clear the subscription.
        prefs.edit().putString("open_id", orderId).putString("open_token", token).apply();
    }

    /**
     * 0..3: microphone, camcorder, voice recognition, and 3 the device's own audio (Remote_Submix).
     */
    public int getMicSourceIndex() {
        return prefs.getInt("mic_source_index", 0);
    }

    public void setMicSourceIndex(int index) {
        prefs.edit().putInt("mic_source_index", index).apply();
    }

    /**
     * 0 high (44100 Hz, 256 kbps, stereo), 1 low (16000 Hz, 128 kbps, mono), 2 the custom params.
     */
    public int getRecorderQualityIndex() {
        return prefs.getInt("recorder_quality_index", 0);
    }

    public void setRecorderQualityIndex(int index) {
        prefs.edit().putInt("recorder_quality_index", index).apply();
    }

    /**
     * {sample rate, bit rate in kbps, channels} of the custom quality.
     */
    public int[] getRecorderParams() {
        // Defaults: 44100 Hz, 128 kbps, 2 channels.
        return new int[]{prefs.getInt("recorder_sample_rate", 44100),
                prefs.getInt("recorder_bit_rate", 128), prefs.getInt("recorder_channels", 2)};
    }

    public void setRecorderParams(int sampleRate, int bitRate, int channels) {
        prefs.edit().putInt("recorder_sample_rate", sampleRate).putInt("recorder_bit_rate", bitRate)
                .putInt("recorder_channels", channels).apply();
    }

    /**
     * The voice change preset used while recording; 0 is none.
     */
    public int getSoundTouchIndex() {
        return prefs.getInt("sound_touch_index", 0);
    }

    public void setSoundTouchIndex(int index) {
        prefs.edit().putInt("sound_touch_index", index).apply();
    }

    /**
     * True until {@link #markRead} is called with the same key: one-time tips.
     */
    public boolean isUnread(String key) {
        // The "unread_" prefix keeps tip keys apart from the other settings.
        return prefs.getBoolean("unread_" + key, true);
    }

    public void markRead(String key) {
        prefs.edit().putBoolean("unread_" + key, false).apply();
    }

    public boolean isKeepScreenOn() {
        return prefs.getBoolean("keep_screen_on", false);
    }

    public boolean isAskNameOnSave() {
        return prefs.getBoolean("ask_name_on_save", false);
    }

    public boolean shouldShowRating() {
        return prefs.getBoolean("show_rating", true);
    }

    /**
     * The app language id of LanguageManager; below 0 the device language is followed.
     */
    public int getAppLanguageId() {
        return prefs.getInt("app_language_id", -1);
    }

    public void setAppLanguageId(int id) {
        prefs.edit().putInt("app_language_id", id).apply();
    }

    /**
     * The pending in-app order {orderId, productId, token} kept until the server confirms it.
     */
    public void setInAppOpenInfo(String[] info) {
        // Writes keys in_app_o_info_0..2. A null info removes all three; a non-null one needs at
        // least 3 entries.
        SharedPreferences.Editor editor = prefs.edit();
        for (int i = 0; i < 3; i++) {
            editor.putString("in_app_o_info_" + i, info == null ? null : info[i]);
        }
        editor.apply();
    }

    /**
     * The chosen online model as five comma-separated fields: language, title, path,
     * punctuation, online; null removes it.
     */
    public void setOnlineSttModel(OnlineSttConfig config) {
        if (config == null) {
            prefs.edit().remove("online_stt_model").apply();
            return;
        }
        // Fields are joined with commas in this fixed order, so reading them back depends on that
        // order.
        prefs.edit().putString("online_stt_model", config.getLanguage() + "," + config.getTitle() + ","
                + config.getPath() + "," + config.getEnableAutomaticPunctuation() + "," + config.isOnline()).apply();
    }
}
