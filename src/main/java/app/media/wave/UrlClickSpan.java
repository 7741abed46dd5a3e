/*
 * A link span that opens its URL in WebActivity when tapped and draws in the paint's link color
 * without an underline.
 */
package app.media.wave;

import android.content.Context;
import android.text.TextPaint;
import android.text.style.URLSpan;
import android.view.View;

import com.solvavan.superrecorder.activity.WebActivity;

public class UrlClickSpan extends URLSpan {
    public final Context context;

    public UrlClickSpan(HtmlTextHelper htmlTextHelper, String url, Context context) {
        super(url);
        // Kept for onClick, so this context must still be able to start WebActivity when the link
        // is tapped.
        this.context = context;
    }

    @Override
    public void onClick(View widget) {
        WebActivity.startWeb(context, null, getURL(), null);
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        ds.setColor(ds.linkColor);
        ds.setUnderlineText(false);
    }
}
