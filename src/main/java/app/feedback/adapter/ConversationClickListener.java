/*
 * Forwards a tap on a conversation row to the adapter's listener, reading that listener at click
 * time and passing the bound row position with type 0; with no listener the tap is ignored.
 */
package app.feedback.adapter;

import android.view.View;

import app.feedback.listener.FeedbackListener;

public class ConversationClickListener implements View.OnClickListener {

    public final ConversationAdapter adapter;
    public final int position;

    public ConversationClickListener(ConversationAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        FeedbackListener listener = this.adapter.listener;
        if (listener != null) {
            listener.onUpdate(position, 0);
        }
    }
}
