/*
 * Shows the conversation list from a HistoryLoader as rows with category title, latest content,
 * date and an unread marker. Titles come from FeedbackCategories, dates use the locale in
 * FeedbackManager, and read times come from UpdateTimeStore. A row click reaches the adapter's
 * shared listener with the row position through ConversationClickListener.
 */
package app.feedback.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.util.AppUtils;

import com.welnedor.feedbacklib.R;

import app.feedback.FeedbackManager;
import app.feedback.client.FeedbackCategories;
import app.feedback.client.HistoryLoader;
import app.feedback.client.UpdateTimeStore;
import app.feedback.model.Conversation;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class ConversationAdapter extends ClickableAdapter {
    public UpdateTimeStore readStates;
    public HistoryLoader store;
    public FeedbackCategories formatter;

    public ConversationAdapter(Context context, HistoryLoader list) {
        this.store = list;
        this.formatter = new FeedbackCategories(context);
        this.readStates = UpdateTimeStore.getInstance();
    }


    @Override
    public int getItemCount() {
        return this.store.items.size();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        View itemView = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.layout_conversation_item, viewGroup, false);
        return new ConversationViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ConversationViewHolder viewHolder = (ConversationViewHolder) holder;
        // On a null item nothing is set, so a recycled holder keeps its earlier texts.
        Conversation item = this.store.getItem(position);
        if (item != null) {
            viewHolder.titleView.setText(this.formatter.getCategoryName(item.getCategory()));
            String content = item.content;
            // Content equal to the literal "[img]" marks a picture message; it is shown as the
            // R.string.picture text wrapped in square brackets.
            if ("[img]".equals(content)) {
                StringBuilder builder = new StringBuilder();
                builder.append('[');
                builder.append(viewHolder.itemView.getContext().getString(R.string.picture));
                builder.append(']');
                content = builder.toString();
            }
            viewHolder.contentView.setText(content);
            final DateFormat timeFormat =
                    SimpleDateFormat.getDateInstance(SimpleDateFormat.MEDIUM, FeedbackManager.getInstance().locale);
            viewHolder.timeView.setText(timeFormat.format(new Date(item.getTime())));
            // The listener captures the position at bind time, so items that move need a rebind
            // for clicks to report the right row.
            viewHolder.itemView.setOnClickListener(new ConversationClickListener(this, position));
            // unread unless the stored read time covers this conversation's latest time
            boolean unread = true;
            // Example: a read time of 1000 and a conversation time of 1200 keeps the marker; a
            // read time of 1200 or later hides it. A missing map or id keeps it visible.
            if (this.readStates.timeMap != null) {
                Long readTime = this.readStates.timeMap.get(item.getFeedId());
                if (readTime != null && item.getTime() <= readTime) {
                    unread = false;
                }
            }
            if (unread) {
                viewHolder.unreadView.setVisibility(View.VISIBLE);
            } else {
                // INVISIBLE keeps the marker's space in the row layout, unlike GONE.
                viewHolder.unreadView.setVisibility(View.INVISIBLE);
            }
        }
    }

    public static class ConversationViewHolder extends RecyclerView.ViewHolder {
        public TextView titleView;
        public TextView contentView;
        public TextView timeView;
        public View unreadView;

        public ConversationViewHolder(@NonNull View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.tv_title);
            contentView = itemView.findViewById(R.id.tv_msg);
            timeView = itemView.findViewById(R.id.tv_time);
            unreadView = itemView.findViewById(R.id.ic_unread);

            // The launcher icon replaces the layout's image only when AppUtils finds a non-zero
            // resource id; otherwise the layout's own image stays.
            ImageView iconView = itemView.findViewById(R.id.icon);
            int iconResId = AppUtils.getLauncherIconId(itemView.getContext());
            if (iconResId != 0) {
                iconView.setImageResource(iconResId);
            }
        }
    }
}
