/*
 * Turns an event name and its values into one space-separated line and writes it to the Android
 * log at info level; every specific method hands log a fixed event name with its arguments in the
 * order given.
 */
package app.data;

import android.util.Log;

/**
 * The app's analytics events. No analytics service is part of this build: each event is
 * written to the log under the tag "Analytics".
 */
public class AnalyticsTracker {
    /**
     * Created when the class loads, so getInstance never returns null and needs no locking.
     */
    public static final AnalyticsTracker instance = new AnalyticsTracker();

    public static AnalyticsTracker getInstance() {
        return instance;
    }

    public void log(String event, Object... values) {
        StringBuilder sb = new StringBuilder(event);
        for (Object value : values) {
            // Each value gets one leading space and its string form, so null shows as "null"; for
            // example log("trim", "/a.m4a", true) writes "trim /a.m4a true".
            sb.append(' ').append(value);
        }
        Log.i("Analytics", sb.toString());
    }

    public void logEvent(String event) {
        log(event);
    }

    public void logRecognition(String modelTitle, long voiceTextMs, boolean active) {
        log("recognition", modelTitle, voiceTextMs, active);
    }

    public void logRating(int index, boolean rated, float score) {
        log("rating", index, rated, score);
    }

    /**
     * The ten arguments are logged without labels, so their order in the line is the only way to
     * tell them apart.
     */
    public void logRecord(boolean hasMarks, boolean paused, String path, boolean pauseOnCall,
            boolean keepScreenOn, boolean askName, String inputSource, String quality, String params,
            boolean success) {
        log("record", hasMarks, paused, path, pauseOnCall, keepScreenOn, askName, inputSource, quality,
                params, success);
    }

    public void logRecommend(String app, String page) {
        log("recommend", app, page);
    }

    public void logFunnelStep(int funnel, int step) {
        log("funnel", funnel, step);
    }

    public void logTrim(String path, boolean success) {
        log("trim", path, success);
    }

    public void logSetVolume(String path, float volume, boolean success) {
        log("set_volume", path, volume, success);
    }

    public void logProClick() {
        log("pro_click");
    }

    public void logPayProClick() {
        log("pay_pro_click");
    }

    public void logViewPro() {
        log("view_pro");
    }
}
