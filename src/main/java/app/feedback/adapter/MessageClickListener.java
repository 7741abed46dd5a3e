/*
 * Forwards a tap on a message image to the adapter's listener, read at click time, with the bound
 * row position and type 0; with no listener the tap is ignored.
 */
package app.feedback.adapter;

import android.view.View;

import app.feedback.listener.FeedbackListener;

public class MessageClickListener implements View.OnClickListener {

    public final MessageAdapter adapter;
    public final int position;

    public MessageClickListener(MessageAdapter adapter, int position) {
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
