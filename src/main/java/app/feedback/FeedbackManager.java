/*
 * Holds process-wide feedback settings in one lazily created instance. init stores the server base
 * URL, app and user identity, locale, channel and version, and derives the feedback folder and a
 * stored flag. The adapters read the locale from here to format dates, and openFeedback launches
 * the feedback screen from any activity. Fields are public and unset until init runs, so code that
 * reads them needs init to have been called first.
 */
package app.feedback;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.welnedor.feedbacklib.activity.FeedbackActivity;

import app.feedback.client.UpdateTimeStore;

import java.io.File;
import java.lang.ref.SoftReference;
import java.util.Locale;

public class FeedbackManager {
    /**
     * Read from the private "feedback" preferences in init; true when the "un_post_feedback" key
     * has never been written.
     */
    public boolean unPostFeedback;

    /**
     * Soft reference to the application context; the referent may be cleared under memory
     * pressure, so get() can return null.
     */
    public SoftReference<Context> contextRef;
    public String appVersion;
    public String userId;
    public Locale locale;
    public String channel;
    public int appVersionCode;
    public File feedbackDir;
    public File logFile;
    public int minContentLength = 5;
    public String appVersionName;
    public int maxPictures = 3;
    public String appId;
    public String baseUrl;
    public String urlSuffix = "";

    /**
     * volatile so the double-checked locking in getInstance never hands another thread a partly
     * constructed object.
     */
    public static volatile FeedbackManager instance;

    public static FeedbackManager getInstance() {
        if (instance == null) {
            synchronized (FeedbackManager.class) {
                // The second null check inside the lock stops two threads that both saw null from
                // creating two instances.
                if (instance == null) {
                    instance = new FeedbackManager();
                }
            }
        }
        return instance;
    }

    public void reset() {

    }

    public void openFeedback(Activity activity) {
        // The returned UpdateTimeStore is not kept; the call only makes sure that singleton is
        // obtained before the feedback screen starts.
        UpdateTimeStore.getInstance();
        activity.startActivity(new Intent(activity, FeedbackActivity.class));
    }

    public void init(Context context, String baseUrl, String appId, String userId, Locale locale, String channel, int appVersionCode, String appVersionName) {
        // Keeps the application context rather than the one passed in, so a passed activity is not
        // held by the singleton.
        this.contextRef = new SoftReference<>(context.getApplicationContext());
        // The system property app.feedback.base, when set, overrides the caller's base URL.
        this.baseUrl = System.getProperty("app.feedback.base", baseUrl);
        this.appId = appId;
        this.userId = userId;
        this.locale = locale;
        this.channel = channel;
        this.appVersionCode = appVersionCode;
        this.appVersionName = appVersionName;
        // Only the File path is built here; the folder itself is created later by getFeedbackDir.
        this.feedbackDir = new File(context.getFilesDir(), "feedback/");
        this.unPostFeedback = context.getSharedPreferences("feedback", Context.MODE_PRIVATE).getBoolean("un_post_feedback", true);
    }

    /**
     * Returns null before init; otherwise creates the folder and any missing parents on first use
     * and returns it.
     */
    public File getFeedbackDir() {
        if (feedbackDir != null) {
            if (!feedbackDir.exists()) {
                feedbackDir.mkdirs();
            }
        }
        return feedbackDir;
    }
}
