package app.data;

import android.app.Activity;
import android.content.SharedPreferences;
import android.util.Log;

import app.media.wave.AppPrefs;

/**
 * Launch and purchase records, and the addresses of the help pages.
 */
public class EventLogger {
    /**
     * Where the help pages are served.
     */
    public static String helpBase = System.getProperty("app.help.base", "https://static.vendor.example/help/");

    /**
     * Counts the launches; the first launch time is kept.
     */
    public void onLaunch(Activity activity, boolean fromNotification) {
        SharedPreferences prefs = AppPrefs.getInstance().prefs;
        int count = prefs.getInt("launch_count", 0) + 1;
        SharedPreferences.Editor editor = prefs.edit().putInt("launch_count", count);
        // Written only on the first launch; later launches keep that time.
        if (!prefs.contains("first_launch_time")) {
            editor.putLong("first_launch_time", System.currentTimeMillis());
        }
        editor.apply();
        Log.i("EventLogger", "launch " + count + " " + activity.getClass().getSimpleName() + " " + fromNotification);
    }

    /**
     * The help page with the given id in the given language, for example 11 the password help
     * and 15 the recognition packet terms.
     */
    public static String getUrl(String lang, int pageId) {
        // helpBase must end with "/": "en" and page 11 give helpBase + "11.html?lang=en". lang is
        // added as given, without encoding.
        return helpBase + pageId + ".html?lang=" + lang;
    }

    public static void logError() {
        Log.e("EventLogger", "sign in is not configured");
    }

    public static void logPurchase(String orderId, String sku, String token) {
        // Only the order id and product are logged; the token is not.
        Log.i("EventLogger", "purchase " + orderId + " " + sku);
    }
}
