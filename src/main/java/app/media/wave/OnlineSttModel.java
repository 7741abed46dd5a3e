package app.media.wave;

import app.data.sign.OnlineSttConfig;

/**
 * The online model kept in AppPrefs ("online_stt_model"): its five fields as
 * AppPrefs.setOnlineSttModel writes them (language, title, path, punctuation, online).
 */
public class OnlineSttModel implements OnlineSttConfig {
    public final String language;
    public final String title;
    public final String path;
    public final boolean punctuation;

    /**
     * parts must hold at least four entries, or construction throws; the fifth is not read here.
     */
    public OnlineSttModel(AppPrefs prefs, String[] parts) {
        language = parts[0];
        title = parts[1];
        path = parts[2];
        // Anything but "true" (case ignored) parses to false.
        punctuation = Boolean.parseBoolean(parts[3]);
    }

    @Override
    public String getPath() {
        return path;
    }

    @Override
    public String getLanguage() {
        return language;
    }

    @Override
    public String getTitle() {
        return title;
    }

    @Override
    public boolean getEnableAutomaticPunctuation() {
        return punctuation;
    }

    @Override
    public boolean isOnline() {
        // Always online, whatever the stored fifth field says.
        return true;
    }
}
