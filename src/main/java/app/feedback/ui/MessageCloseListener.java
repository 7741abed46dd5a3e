/*
 * Finishes the message screen when the bound view is clicked.
 */
package app.feedback.ui;

import android.view.View;

import com.welnedor.feedbacklib.activity.MessageActivity;

public class MessageCloseListener implements View.OnClickListener {
    public final MessageActivity activity;

    public MessageCloseListener(MessageActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.finish();
    }
}
