/*
 * Provides a shared registry of selectable app languages, each pairing a numeric id, a language
 * code, an optional region and a localized display name. getInstance creates the manager lazily.
 * initLanguages must run before languages is read, because the array stays null until then.
 * Display names are resolved through the context taken from App.context when the manager is built.
 */
package app.language;

import android.content.Context;

import com.jkeasyvoice.recorder.R;
import com.solvavan.superrecorder.App;

public class LanguageManager {

    public volatile static LanguageManager instance;
    public Language[] languages;

    /**
     * Captured once at construction, so App.context must already be set when getInstance first
     * runs.
     */
    public Context context = App.context;

    /**
     * The context argument is ignored; App.context is used instead.
     */
    public static LanguageManager getInstance(Context context) {
        if (instance == null) {
            instance = new LanguageManager();
        }
        return instance;
    }

    /**
     * Builds the array only on the first call, so the display names are resolved once and later
     * calls keep them.
     */
    public final void initLanguages() {
        if (this.languages == null) {
            // Ids are not array positions: the first entry has id -1, and da has id 22 but sits at
            // index 3, so an id cannot be used as an index into this array.
            languages = new Language[]{
                new Language(-1, "", ""),
                new Language(0, "en", context.getString(R.string.en)),
                new Language(1, "ar", context.getString(R.string.ar)),
                new Language(22, "da", context.getString(R.string.da)),
                new Language(2, "de", context.getString(R.string.de)),
                new Language(3, "es", context.getString(R.string.es)),
                new Language(18, "fa", context.getString(R.string.fa)),
                new Language(23, "fi", context.getString(R.string.fi)),
                new Language(4, "fr", context.getString(R.string.fr)),
                new Language(5, "hi", context.getString(R.string.hi)),
                new Language(6, "in", context.getString(R.string._in)),
                new Language(7, "it", context.getString(R.string.it)),
                new Language(8, "ja", context.getString(R.string.ja)),
                new Language(9, "ko", context.getString(R.string.ko)),
                new Language(19, "ms", context.getString(R.string.ms)),
                new Language(24, "nl", context.getString(R.string.nl)),
                new Language(25, "no", context.getString(R.string.no)),
                new Language(20, "pl", context.getString(R.string.pl)),
                new Language(10, "pt", context.getString(R.string.pt)),
                new Language(21, "ro", context.getString(R.string.ro)),
                new Language(11, "ru", context.getString(R.string.ru)),
                new Language(26, "sv", context.getString(R.string.sv)),
                new Language(12, "th", context.getString(R.string.th)),
                new Language(13, "tr", context.getString(R.string.tr)),
                new Language(27, "uk", context.getString(R.string.uk)),
                new Language(14, "vi", context.getString(R.string.vi)),
                new Language(15, "zh", context.getString(R.string.zh_cn), "CN"),
                new Language(16, "zh", context.getString(R.string.zh_hk), "HK"),
                new Language(17, "zh", context.getString(R.string.zh_tw), "TW")
            };
        }
    }

    public static class Language {
        public int id;
        public String code;
        public String name;
        /**
         * The three-argument constructor leaves region empty. Only the three zh entries set one,
         * and that is what tells them apart, since they share the code zh.
         */
        public String region = "";

        public Language(int id, String code, String name) {
            this.id = id;
            this.code = code;
            this.name = name;
        }

        public Language(int id, String code, String name, String region) {
            this.id = id;
            this.code = code;
            this.name = name;
            this.region = region;
        }


    }

}
