/*
 * Lists the markers of a recording, each with its title and its time. Each bind stores the row
 * position in the view tags of the row and of its more button. The shared listeners read that
 * position back when clicked. A row tap sends action 0 to listener. The more button opens a popup
 * menu, where delete sends action 1 and any other entry sends action 2.
 */
package app.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import androidx.appcompat.view.SupportMenuInflater;
import androidx.appcompat.widget.PopupMenu;

import app.util.AppUtils;

import com.jkeasyvoice.recorder.R;

import app.util.pair.IntPairCheck;
import app.data.edit.Marker;

import java.util.ArrayList;

public class PointAdapter extends RecyclerView.Adapter {

    /**
     * The list is held by reference, so changes made by the caller show after a notify call.
     */
    public ArrayList<Marker> points;
    public LayoutInflater inflater;

    public IntPairCheck listener;

    public View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The position comes from the tag set at the last bind, not from the holder.
            int position = (int) v.getTag();
            if (listener != null) {
                listener.onAction(position, 0);
            }
        }
    };

    public View.OnClickListener moreClickListener = new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
            if (listener != null) {
                PopupMenu popup = new PopupMenu(v.getContext(), v);
                // SupportMenuInflater fills the popup's menu from the XML menu resource.
                SupportMenuInflater menuInflater = new SupportMenuInflater(v.getContext());
                menuInflater.inflate(R.menu.mark_item_more_pop, popup.getMenu());
                popup.setOnMenuItemClickListener((MenuItem item) -> {
                    // The tag is read when the menu entry is chosen, so it reflects the latest
                    // bind of that button.
                    int tag = (int) v.getTag();
                    // Any entry other than delete maps to action 2.
                    int action = 2;
                    if (item.getItemId() == R.id.action_delete) {
                        action = 1;
                    }
                    listener.onAction(tag, action);
                    return true;
                });
                popup.show();
            }
        }
    };

    public PointAdapter(Activity activity, ArrayList<Marker> points) {
        this.points = points;
        inflater = LayoutInflater.from(activity);
    }

    @Override
    public int getItemCount() {
        return points.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        PointHolder pointHolder = (PointHolder) holder;
        Marker marker = points.get(position);

        pointHolder.numberView.setText(marker.getTitle());
        // timeMs is in milliseconds, which the shared duration formatter expects.
        pointHolder.timeView.setText(AppUtils.formatDuration(marker.timeMs));

        pointHolder.moreButton.setTag(position);
        pointHolder.moreButton.setOnClickListener(moreClickListener);

        pointHolder.itemView.setTag(position);
        pointHolder.itemView.setOnClickListener(itemClickListener);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new PointHolder(
                inflater.inflate(R.layout.layout_recorder_point_item, parent, false));
    }

    public static class PointHolder extends RecyclerView.ViewHolder {
        public TextView numberView;
        public TextView timeView;
        public ImageView moreButton;

        public PointHolder(View itemView) {
            super(itemView);
            numberView = itemView.findViewById(R.id.tv_number);
            timeView = itemView.findViewById(R.id.tv_time);
            moreButton = itemView.findViewById(R.id.ic_item_more);
        }
    }
}
