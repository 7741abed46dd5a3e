/*
 * Finishes the feedback screen when the bound view is clicked.
 */
package app.feedback.ui;

import android.view.View;

import com.welnedor.feedbacklib.activity.FeedbackActivity;

public class FeedbackCloseListener implements View.OnClickListener {
    public final FeedbackActivity activity;

    public FeedbackCloseListener(FeedbackActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.finish();
    }
}
