/*
 * Opens the message screen for a chosen conversation, looking it up by position in the activity's
 * poller items; the type argument is not read.
 */
package app.feedback.ui;

import com.welnedor.feedbacklib.activity.ConversationActivity;
import com.welnedor.feedbacklib.activity.MessageActivity;

import app.feedback.listener.FeedbackListener;
import app.feedback.model.Conversation;

public class ConversationItemSelectListener implements FeedbackListener {
    public final ConversationActivity activity;

    public ConversationItemSelectListener(ConversationActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onUpdate(int position, int type) {
        Conversation conversation = activity.poller.items.get(position);
        MessageActivity.start(activity, conversation);
    }
}
