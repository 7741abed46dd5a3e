/*
 * Renders an HTML string into a TextView and swaps every parsed link for a UrlClickSpan, so a tap
 * runs that span's handler instead of the default URLSpan behavior.
 */
package app.media.wave;

import android.content.Context;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.widget.TextView;

public class HtmlTextHelper {

    public void setHtmlText(TextView tv, String htmlText) {
        // Without LinkMovementMethod the TextView does not route touches to clickable spans, so
        // the replaced links would not react.
        tv.setMovementMethod(LinkMovementMethod.getInstance());
        Spanned sp = Html.fromHtml(htmlText);
        SpannableStringBuilder style = new SpannableStringBuilder(sp);
        int end = sp.length();
        URLSpan[] spans = style.getSpans(0, end, URLSpan.class);
        for (URLSpan span : spans) {
            Context ctx = tv.getContext();
            int start = style.getSpanStart(span);
            end = style.getSpanEnd(span);
            int flags = style.getSpanFlags(span);
            UrlClickSpan clickSpan = new UrlClickSpan(this, span.getURL(), ctx);
            style.removeSpan(span);
            // The replacement takes the old span's start, end and flags, so it covers the same
            // text and behaves the same at its edges.
            style.setSpan(clickSpan, start, end, flags);
        }
        tv.setText(style);
    }

}
