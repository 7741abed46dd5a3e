/*
 * Online speech recognition settings built from a language, a title, a punctuation mode and a
 * variant.
 */
package app.data.edit;

import app.data.sign.OnlineSttConfig;

public class RecognitionParams implements OnlineSttConfig {

    public String language;
    public String title;
    public int punctuationMode;
    public int variant;

    public RecognitionParams(String language, String title, int enablePunctuation, int variant) {
        this.language = language;
        this.title = title;
        punctuationMode = enablePunctuation;
        this.variant = variant;
    }

    @Override
    public boolean getEnableAutomaticPunctuation() {
        // Only mode 1 enables punctuation; any other value disables it.
        return punctuationMode == 1;
    }

    @Override
    public String getLanguage() {
        return language;
    }

    @Override
    public String getPath() {
        // Combines the mode and variant into a key, so mode 1 with variant 2 gives "1_2".
        return punctuationMode+"_"+variant;
    }

    @Override
    public String getTitle() {
        return title;
    }

    @Override
    public boolean isOnline() {
        return true;
    }
}
