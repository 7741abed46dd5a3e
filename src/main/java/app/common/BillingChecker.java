package app.common;

import android.content.SharedPreferences;
import android.text.TextUtils;

import app.media.wave.AppPrefs;

/**
 * The pro check, and small helpers shared by several classes.
 */
public class BillingChecker {

    /**
     * True while the pro features are not available: no purchase token of the subscription is
     * held. BillingManager clears it when Play no longer reports the subscription.
     */
    public static boolean isLimited() {
        return TextUtils.isEmpty(AppPrefs.getInstance().getOpenToken());
    }

    /**
     * A null start gives a builder holding "null".
     */
    public static StringBuilder newBuilder(String start) {
        return new StringBuilder(start);
    }

    /**
     * Plain string concatenation: a null start or end is written as "null".
     */
    public static String concat(String start, Object end) {
        return start + end;
    }

    /**
     * apply shows the value to readers at once and writes it to disk in the background.
     */
    public static void saveBoolean(SharedPreferences prefs, String key, boolean value) {
        prefs.edit().putBoolean(key, value).apply();
    }
}
