/*
 * Base for the adapters here, holding one shared listener that each adapter's click listeners read
 * only when a click occurs.
 */
package app.feedback.adapter;

import androidx.recyclerview.widget.RecyclerView;

import app.feedback.listener.FeedbackListener;

public abstract class ClickableAdapter<T extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<T> {
    public FeedbackListener listener;
}
