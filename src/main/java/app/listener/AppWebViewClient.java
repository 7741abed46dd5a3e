/*
 * Routes the activity's web view events. A certificate error opens a confirm/cancel dialog. A
 * failed main-page load shows the activity's error display, and a finished page hides the loading
 * view. Navigation is split three ways: two payment URL schemes go to an external app, URLs the
 * activity accepts as app-launch links are parsed into intents, and every other URL is loaded
 * again in the same view.
 */
package app.listener;

import android.content.Intent;
import android.net.Uri;
import android.net.http.SslError;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AlertDialog;

import com.jkeasyvoice.recorder.R;
import com.solvavan.superrecorder.activity.WebActivity;

public class AppWebViewClient extends WebViewClient {
    public final WebActivity activity;

    public AppWebViewClient(WebActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setMessage(R.string.notification_error_ssl_cert_invalid);
        // The handler waits for one of the two buttons: proceed lets the load go on, and cancel
        // aborts it.
        builder.setPositiveButton(R.string.dialog_confirm, (dialog, which) ->
                handler.proceed());
        builder.setNegativeButton(R.string.dialog_cancel, (dialog, which) ->
                handler.cancel());
        AlertDialog dialog = builder.create();
        activity.showDialog(dialog);
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        // This overload has no request to inspect, so every error it reports is treated as a page
        // failure.
        WebActivity.showError(activity);
    }

    @Override
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        // A picture, script or other part that fails leaves the page shown.
        if (request.isForMainFrame()) {
            WebActivity.showError(activity);
        }
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        // Runs on every page finish, so the loading view stays hidden from then on.
        activity.loadingView.setVisibility(View.GONE);
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        String url = request.getUrl().toString();

        //微信、支付宝支付链接交给外部应用处理
        if (url.startsWith("weixin://wap/pay?") || url.startsWith("alipays://platformapi/startApp?")) {
            try {
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(url));
                activity.startActivity(intent);
            } catch (Exception e) {
            }
            // Returns true even when no app handled the link, so the web view never tries to load
            // these schemes itself.
            return true;
        }

        if (activity.isStartAppUrl(url)) {
            try {
                // If parsing or launching fails, the exception is printed and control falls
                // through to loading the URL in the web view.
                Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                // Limited to browsable activities and with the explicit component and any selector
                // cleared, so the page cannot target a specific internal component.
                intent.addCategory(Intent.CATEGORY_BROWSABLE);
                intent.setComponent(null);
                intent.setSelector(null);
                activity.startActivity(intent);
                return true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Loading the URL here and returning true keeps all navigation inside this view.
        view.loadUrl(url);
        return true;
    }
}
