/*
 * Consent dialog whose content is a padded TextView showing the agreement message, with each
 * document title in it turned into a tap target that opens that document in WebActivity.
 * App.instance.isOverseas chooses the message text and the pairs of titles and addresses. The
 * button texts default to confirm and cancel unless the overrides are set, and the optional
 * dismiss callback runs on every dismissal.
 */
package app.dialog;

import android.app.Activity;
import android.content.DialogInterface;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import com.solvavan.superrecorder.App;
import com.solvavan.superrecorder.activity.WebActivity;
import com.umeng.umzid.R;

import app.util.AppUtils;

public class PrivacyAgreementDialog extends BaseDialog {
    /**
     * -1 means unset, so the default confirm and cancel strings are used; any other value is taken
     * as a string resource id.
     */
    public int positiveTextRes = -1;
    public int negativeTextRes = -1;

    /**
     * Run on every dismissal, whichever way the dialog was closed; null means nothing runs.
     */
    public Runnable dismissCallback;

    public PrivacyAgreementDialog(Activity context) {
        super(context);
    }

    @Override
    public CharSequence getTitle() {
        return AppUtils.getStringRes(com.jkeasyvoice.recorder.R.string.privacy_agreement_title);
    }

    @Override
    public View createContentView() {
        int padding = AppUtils.dp2pxInt(12.0F);
        TextView tv = new TextView(activity);
        tv.setPadding(padding, padding, padding, padding);
        String appName = AppUtils.getStringRes(R.string.app_name);
        String msg, titles[], links[];
        // titles[i] is paired with links[i], so both arrays must have the same length, and each
        // title must appear word for word in msg.
        if (App.instance.isOverseas()) {
            msg = AppUtils.getStringRes(com.jkeasyvoice.recorder.R.string.agreement_and_privacy_message_oversea);
            titles = new String[]{"Privacy Policy"};
            links = new String[]{"https://static.vendor.example/privacy/gp_index.html?lang=en"};
        } else {
            // The domestic message is formatted with the app name as both format arguments.
            msg = String.format(AppUtils.getStringRes(com.jkeasyvoice.recorder.R.string.agreement_and_privacy_message_domestic),
                    appName, appName);
            titles = new String[]{"《用户协议》", "《隐私政策》"};
            links = new String[]{"https://static.vendor-cn.example/privacy/detail.html?lang=zh&q=user-terms",
                    "https://static.vendor-cn.example/privacy/detail.html?lang=zh&q=policy"};
        }
        // LinkMovementMethod makes the TextView pass taps on to the ClickableSpan objects set
        // below.
        tv.setMovementMethod(LinkMovementMethod.getInstance());
        SpannableStringBuilder builder = new SpannableStringBuilder(msg);
        for (int i = 0; i < titles.length; i++) {
            String t = titles[i];
            String l = links[i];
            // Only the first occurrence of each title gets a span.
            int start = msg.indexOf(t);
            ClickableSpan span = new ClickableSpan() {
                @Override
                public void onClick(View v) {
                    // Opens the page with the title as its header; the last argument is null here,
                    // where other callers pass an empty string.
                    WebActivity.startWeb(v.getContext(), t, l, null);
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    super.updateDrawState(ds);
                    // The span keeps the link colour set by the superclass but drops the
                    // underline.
                    ds.setUnderlineText(false);
                }
            };
            builder.setSpan(span, start, start + t.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        }
        tv.setText(builder);
        return tv;
    }

    @Override
    public CharSequence getMessage() {
        return null;
    }

    @Override
    public int getPositiveButtonText() {
        return positiveTextRes == -1 ? com.jkeasyvoice.recorder.R.string.dialog_confirm : positiveTextRes;
    }

    @Override
    public int getNegativeButtonText() {
        return negativeTextRes == -1 ? com.jkeasyvoice.recorder.R.string.dialog_cancel : negativeTextRes;
    }

    @Override
    public Object getResult() {
        return null;
    }

    @Override
    public void onDismissed(DialogInterface dialog) {
        if (dismissCallback != null) {
            dismissCallback.run();
        }
    }
}
