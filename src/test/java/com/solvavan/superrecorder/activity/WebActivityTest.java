/*
 * Exercises WebActivity under Robolectric by calling its WebViewClient and DownloadListener
 * callbacks directly through the WebView shadow, then checking the loading and error views, the
 * title and any started intent. The first test reaches the screen through startWeb from a plain
 * host activity and replays the intent it started. The second builds the intent by hand with
 * "title" and "url" extras and calls onPageFinished first, so every later callback hits an already
 * loaded page.
 */
package com.solvavan.superrecorder.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;

import app.data.EventLogger;

import com.jkeasyvoice.recorder.R;

import java.util.Collections;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WebActivityTest {

    @Test
    public void opensTheHelpPageAndRetriesAfterAnError() {
        // A bare activity whose only role is to capture the intent that startWeb starts.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        String url = EventLogger.getUrl("en", 11);
        WebActivity.startWeb(host, "Help", url, "");
        Intent started = shadowOf(host).getNextStartedActivity();
        // The screen is built from the captured intent, so its extras are exactly what startWeb
        // put in.
        WebActivity web = Robolectric.buildActivity(WebActivity.class, started).setup().get();

        WebView view = web.findViewById(R.id.wbv);
        assertEquals(url, shadowOf(view).getLastLoadedUrl());
        assertEquals("Help", web.getTitle());
        assertEquals(View.VISIBLE, web.loadingView.getVisibility());

        // This is the older error callback, taking a code, description and URL; -2 matches
        // WebViewClient.ERROR_HOST_LOOKUP. It stops the loading view.
        shadowOf(view).getWebViewClient().onReceivedError(view, -2, "offline", url);
        assertEquals(View.GONE, web.loadingView.getVisibility());
        // Retry hides the error view and shows loading again until the next onPageFinished hides
        // it.
        web.findViewById(R.id.tv_retry).performClick();
        assertEquals(View.GONE, web.errorView.getVisibility());
        assertEquals(View.VISIBLE, web.loadingView.getVisibility());
        shadowOf(view).getWebViewClient().onPageFinished(view, url);
        assertEquals(View.GONE, web.loadingView.getVisibility());
    }

    static WebResourceRequest request(String url, boolean mainFrame) {
        // A minimal request for the newer callbacks: only the URL and the main-frame flag vary. A
        // false flag marks a resource inside the page rather than the page itself.
        return new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return mainFrame; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return true; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return Collections.emptyMap(); }
        };
    }

    @Test
    public void aMissingPictureAnAppLinkAndADownloadLeaveThePageShown() {
        Intent open = new Intent(RuntimeEnvironment.getApplication(), WebActivity.class)
                .putExtra("title", "Help").putExtra("url", "https://help.example/faq");
        WebActivity web = Robolectric.buildActivity(WebActivity.class, open).setup().get();
        WebView view = web.findViewById(R.id.wbv);
        shadowOf(view).getWebViewClient().onPageFinished(view, "https://help.example/faq");

        // a picture of the page that fails to load leaves the page on screen
        shadowOf(view).getWebViewClient().onReceivedError(view,
                request("https://help.example/logo.png", false), null);
        // A null error view means it was never created, because the failed request was not for the
        // main frame.
        assertNull(web.errorView);

        // a link that opens the wallet app starts it without the selector the link names
        shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, request("intent://platformapi/startapp"
                + "?appId=20000067#Intent;scheme=alipays;SEL;package=com.eg.wallet;end", true));
        // The link is in Intent.toUri form; the scheme in its fragment carries over to the started
        // intent, while its SEL part is dropped.
        Intent started = shadowOf(web).getNextStartedActivity();
        assertEquals("alipays", started.getScheme());
        assertNull(started.getSelector());

        // a download that no app here opens leaves the screen open
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        shadowOf(view).getDownloadListener().onDownloadStart("https://help.example/guide.pdf",
                "Mozilla", "attachment", "application/pdf", 1024);
        assertFalse(web.isFinishing());
    }
}
