/*
 * Shows the messages of one feedback thread from a FeedbackThreadList, choosing among four row
 * layouts from each entry's kind and type. Text entries set their text; other entries load their
 * content through Glide as an image sized to a 160dp width and forward image taps to the shared
 * listener via MessageClickListener. A date header appears only when a message is at least 12
 * hours from the one before it.
 */
package app.feedback.adapter;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import app.util.AppUtils;

import com.welnedor.feedbacklib.R;

import app.feedback.FeedbackManager;
import app.feedback.client.FeedbackThreadList;
import app.feedback.model.FeedbackEntry;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class MessageAdapter extends ClickableAdapter {

    public FeedbackThreadList store;
    /**
     * 160dp converted to pixels for the current screen density, e.g. 480 px at density 3.0.
     */
    public final int imageWidth;

    public MessageAdapter(Context context, FeedbackThreadList list) {
        this.store = list;
        float pixels = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 160, context.getResources().getDisplayMetrics());
        this.imageWidth = (int) pixels;
    }

    @Override
    public int getItemCount() {
        return this.store.items.size();
    }

    @Override
    public int getItemViewType(int position) {
        FeedbackEntry message = this.store.items.get(position);
        // Kind and type are OR-ed into one view type, e.g. kind 16 with type 1 gives 17.
        return message.kind | message.type;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(viewGroup.getContext());
        View itemView;
        boolean isText = false;
        boolean showIcon = true;
        // view type combines the sender flag with the content type
        switch (viewType) {
            // 17 and 33 inflate the end-aligned text and image layouts without the launcher icon;
            // 18 inflates the start-aligned text layout with the icon.
            case 17:
                isText = true;
                showIcon = false;
                itemView = inflater.inflate(R.layout.layout_msg_item_text_end, viewGroup, false);
                break;
            case 33:
                showIcon = false;
                itemView = inflater.inflate(R.layout.layout_msg_item_image_end, viewGroup, false);
                break;
            case 18:
                isText = true;
                itemView = inflater.inflate(R.layout.layout_msg_item_text_start, viewGroup, false);
                break;
            // Any other value falls back to the start-aligned image layout with the icon.
            default:
                itemView = inflater.inflate(R.layout.layout_msg_item_image_start, viewGroup, false);
                break;
        }
        return new MessageViewHolder(itemView, isText, showIcon);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        MessageViewHolder viewHolder = (MessageViewHolder) holder;
        FeedbackEntry message = this.store.items.get(position);
        if (message != null) {
            // The cutoff is 3600 * 12 * 1000 = 43,200,000 ms; messages 11 hours apart hide the
            // header, 13 hours apart show it, and Math.abs treats an earlier entry the same as a
            // later one.
            long time = message.time;
            // The first row compares against 0, so its header shows unless its time is within 12
            // hours of the epoch.
            long lastTime = position > 0 ? this.store.items.get(position - 1).time : 0L;
            // hide the date header when within 12 hours of the previous message
            if (Math.abs(time - lastTime) < 3600 * 12 * 1000) {
                viewHolder.timeView.setVisibility(View.GONE);
            } else {
                final DateFormat timeFormat =
                        SimpleDateFormat.getDateInstance(SimpleDateFormat.MEDIUM, FeedbackManager.getInstance().locale);
                viewHolder.timeView.setText(timeFormat.format(new Date(time)));
                viewHolder.timeView.setVisibility(View.VISIBLE);
            }
            // Kind 16 is the text kind that getItemViewType maps to the text layouts; the null
            // checks cover a holder built without the matching view.
            if (message.getKind() == 16) {
                if (viewHolder.textView != null) {
                    viewHolder.textView.setText(message.content);
                }
            } else if (viewHolder.imageView != null) {
                // Glide sizes the image to imageWidth across; Integer.MIN_VALUE is Glide's
                // original-size value, applied to the height.
                Glide.with(viewHolder.imageView)
                        .load(message.content)
                        .override(imageWidth, Integer.MIN_VALUE)
                        .into(viewHolder.imageView);
                viewHolder.imageView.setOnClickListener(new MessageClickListener(this, position));
            }
        }
    }

    public static class MessageViewHolder extends RecyclerView.ViewHolder {

        public TextView textView;
        public ImageView imageView;
        public TextView timeView;

        /**
         * Only the view matching isText is looked up, so the other of textView and imageView stays
         * null.
         */
        public MessageViewHolder(@NonNull View itemView, boolean isText, boolean showIcon) {
            super(itemView);
            timeView = itemView.findViewById(R.id.tv_time);
            if (isText) {
                textView = itemView.findViewById(R.id.tv_msg);
            } else {
                imageView = itemView.findViewById(R.id.imageView);
            }
            if (showIcon) {
                ImageView iconView = itemView.findViewById(R.id.icon);
                int iconResId = AppUtils.getLauncherIconId(itemView.getContext());
                if (iconResId != 0) {
                    iconView.setImageResource(iconResId);
                }
            }
        }
    }
}
