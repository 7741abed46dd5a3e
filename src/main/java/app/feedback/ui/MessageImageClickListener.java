/*
 * Opens the picture preview for a tapped message, passing the entry's content as the picture
 * source; a null entry at that position opens nothing.
 */
package app.feedback.ui;

import com.welnedor.feedbacklib.activity.MessageActivity;
import com.welnedor.feedbacklib.activity.PreviewPictureActivity;

import app.feedback.listener.FeedbackListener;
import app.feedback.model.FeedbackEntry;

public class MessageImageClickListener implements FeedbackListener {
    public final MessageActivity activity;

    public MessageImageClickListener(MessageActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onUpdate(int position, int type) {
        FeedbackEntry message = this.activity.controller.items.get(position);
        if (message != null) {
            PreviewPictureActivity.start(this.activity, message.content);
        }
    }
}
