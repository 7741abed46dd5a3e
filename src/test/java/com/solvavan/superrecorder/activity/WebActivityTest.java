package com.solvavan.superrecorder.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import app.data.EventLogger;

import com.jkeasyvoice.recorder.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WebActivityTest {

    @Test
    public void opensTheHelpPageAndRetriesAfterAnError() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        String url = EventLogger.getUrl("en", 11);
        WebActivity.startWeb(host, "Help", url, "");
        Intent started = shadowOf(host).getNextStartedActivity();
        WebActivity web = Robolectric.buildActivity(WebActivity.class, started).setup().get();

        WebView view = web.findViewById(R.id.wbv);
        assertEquals(url, shadowOf(view).getLastLoadedUrl());
        assertEquals("Help", web.getTitle());
        assertEquals(View.VISIBLE, web.loadingView.getVisibility());

        shadowOf(view).getWebViewClient().onReceivedError(view, -2, "offline", url);
        assertEquals(View.GONE, web.loadingView.getVisibility());
        web.findViewById(R.id.tv_retry).performClick();
        assertEquals(View.GONE, web.errorView.getVisibility());
        assertEquals(View.VISIBLE, web.loadingView.getVisibility());
        shadowOf(view).getWebViewClient().onPageFinished(view, url);
        assertEquals(View.GONE, web.loadingView.getVisibility());
    }
}
