/*
 * Closes the conversation list screen by finishing its activity when the bound view is clicked.
 */
package app.feedback.ui;

import android.view.View;

import com.welnedor.feedbacklib.activity.ConversationActivity;

public class ConversationCloseListener implements View.OnClickListener {
    public final ConversationActivity activity;

    public ConversationCloseListener(ConversationActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.finish();
    }
}
