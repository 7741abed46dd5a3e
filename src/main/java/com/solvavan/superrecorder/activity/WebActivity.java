/*
 * Shows a web page in a WebView, with the title from the extras, a loading view and an error view
 * that offers retry. startWeb passes the title and URL as extras. onCreate turns on JavaScript,
 * DOM storage, databases and third-party cookies, hands page events to AppWebViewClient and starts
 * loading. Back moves through the WebView's own history before leaving, and download links are
 * handed to other apps.
 */
package com.solvavan.superrecorder.activity;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewStub;
import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.webkit.WebView;

import androidx.appcompat.widget.Toolbar;

import app.util.AppUtils;
import app.listener.AppWebViewClient;

import com.jkeasyvoice.recorder.R;

public class WebActivity extends BaseActivity {

    public static void startWeb(Context context, String title, String url, String from) {
        Intent intent = new Intent(context, WebActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("url", url);
        intent.putExtra("from", from);
        // Starting an activity from a context that is not an Activity requires
        // FLAG_ACTIVITY_NEW_TASK.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public WebView webView;
    public View errorView;
    public View loadingView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(v -> {
            // Toolbar navigation, back and destroy each call AppUtils.initAppContext with the
            // activity and then with the application context.
            AppUtils.initAppContext(this);
            AppUtils.initAppContext(getApplicationContext());
            super.onBackPressed();
        });

        webView = findViewById(R.id.wbv);
        loadingView = findViewById(R.id.ll_loading);
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);//支持JavaScript
        settings.setDefaultTextEncodingName("utf-8");
        settings.setAllowFileAccess(true);
        settings.setAppCacheEnabled(true);//启用应用缓存
        settings.setDomStorageEnabled(true);//启用 DOM 缓存
        settings.setDatabaseEnabled(true);//启用数据库缓存
        CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);

        webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        webView.setWebViewClient(new AppWebViewClient(this));
        // Downloads are not handled in the WebView. The URL is handed to whichever app resolves
        // ACTION_VIEW; with no such app the download is dropped.
        webView.setDownloadListener((url, userAgent, contentDisposition, mimetype, contentLength) -> {
            Uri uri = Uri.parse(url);
            try {
                startActivity(new Intent(Intent.ACTION_VIEW, uri));
            } catch (ActivityNotFoundException e) {
            }
        });
        Intent intent = getIntent();
        String url = intent.getStringExtra("url");
        setTitle(intent.getStringExtra("title"));
        // Loading is shown before the first load starts; errorView is still null at this point.
        showLoading();
        webView.loadUrl(url);
    }

    @Override
    public void onBackPressed() {
        // Leaves only when the WebView has no page to go back to.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            AppUtils.initAppContext(this);
            AppUtils.initAppContext(getApplicationContext());
            super.onBackPressed();
        }
    }

    @Override
    public void onDestroy() {
        AppUtils.initAppContext(this);
        AppUtils.initAppContext(getApplicationContext());
        webView.destroy();
        super.onDestroy();
    }

    public final void showLoading() {
        if (errorView != null) {
            errorView.setVisibility(View.GONE);
        }
        loadingView.setVisibility(View.VISIBLE);
    }

    /**
     * Any URL containing platformapi/startapp matches. Above API level 23, containing both
     * platformapi and startapp anywhere also matches, so a URL with a path of platformapi/x and a
     * query of startapp=1 matches only there.
     */
    public boolean isStartAppUrl(String url) {
        if (url.contains("platformapi/startapp")) {
            return true;
        } else if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M && url.contains("platformapi") && url
                .contains("startapp")) {
            return true;
        }
        return false;
    }

    /**
     * The ViewStub is inflated on the first call only, and that view is reused afterwards. Retry
     * hides the error view, shows loading and reloads the current page.
     */
    public static void showError(WebActivity activity) {
        if (activity.errorView == null) {
            activity.errorView = ((ViewStub) activity.findViewById(R.id.vsb)).inflate();
            activity.errorView.findViewById(R.id.tv_retry).setOnClickListener(v -> {
                if (activity.errorView != null) {
                    activity.errorView.setVisibility(View.GONE);
                }
                activity.loadingView.setVisibility(View.VISIBLE);
                activity.webView.reload();
            });
        }
        activity.errorView.setVisibility(View.VISIBLE);
        activity.loadingView.setVisibility(View.GONE);
    }
}
