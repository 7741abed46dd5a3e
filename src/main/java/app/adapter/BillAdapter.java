/*
 * Shows the entries from a BillHistoryLoader as time-stamped credits and debits of time. Clips of
 * kind 1 or 4 use view type 1, shown with a leading "-" and a collapsible list of their ranges.
 * All other clips use type 0 and show "+". The inflater and secondary color are created on the
 * first onCreateViewHolder, since the constructor has no Context. formatDuration turns seconds
 * into a minutes and seconds string.
 */
package app.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.util.AppUtils;

import com.jkeasyvoice.recorder.R;

import app.data.edit.RecordClip;
import app.data.edit.Range;
import app.data.sign.BillHistoryLoader;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * 账单adapter
 */
public class BillAdapter extends RemovableAdapter {

    public BillHistoryLoader bills;
    public SimpleDateFormat dateFormat;
    public LayoutInflater inflater;
    public String minuteUnit;
    public int secondaryColor;

    public BillAdapter(BillHistoryLoader loader) {
        bills = loader;
        // The date uses the saved app locale, for example "2023/04/05 14:30" style output.
        dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm", AppUtils.getSavedLocale());
        minuteUnit = AppUtils.getStringRes(R.string.minutes);
    }

    @Override
    public int getItemCount() {
        return bills.items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // A null clip, or any kind other than 1 or 4, uses the plain layout.
        RecordClip clip = bills.getItem(position);
        if (clip != null && (clip.kind == 1 || clip.kind == 4)) {
            return 1;
        }
        return 0;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        BillHolder billHolder = (BillHolder) holder;
        RecordClip clip = bills.getItem(position);
        if (clip == null) {
            billHolder.timeView.setText("");
            billHolder.valueView.setText("");
        } else {
            String time = dateFormat.format(new Date(clip.timestamp));
            billHolder.timeView.setText(time);
            String text;
            if (clip.kind == 1 || clip.kind == 4) {
                text = "-";
                text += formatDuration(clip.getDuration());
                LinearLayout detail = billHolder.detailGroup;
                // Only type-1 holders look up detailGroup, so it is null for type 0.
                if (detail == null) {
                    return;
                }
                ArrayList<Range> list = clip.ranges;
                // Holders are recycled, so range rows from an earlier clip are removed before new
                // ones are added.
                detail.removeAllViews();
                // Each bind starts collapsed, with the toggle arrow unrotated.
                billHolder.toggleButton.setRotation(0);
                if (list == null || list.size() == 0) {
                    return;
                }
                billHolder.detailGroup.setVisibility(View.GONE);
                billHolder.toggleButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A rotation of 180 marks the expanded state; each tap flips both the
                        // arrow and the visibility.
                        if (billHolder.detailGroup.getVisibility() == View.GONE) {
                            v.setRotation(180);
                            billHolder.detailGroup.setVisibility(View.VISIBLE);
                        } else {
                            v.setRotation(0);
                            billHolder.detailGroup.setVisibility(View.GONE);
                        }
                    }
                });
                for (Range range : list) {
                    View item = inflater.inflate(R.layout.layout_bill_recorder_item, detail, false);
                    TextView durationView = item.findViewById(R.id.tv_duration);
                    TextView deductionView = item.findViewById(R.id.tv_deduction_time);
                    // range.start is treated as seconds and turned into milliseconds for the
                    // shared formatter, while range.end is shown through this class's seconds
                    // formatter.
                    durationView.setText(AppUtils.formatDuration((range.start) * 1000L));
                    deductionView.setText(formatDuration(range.end));
                    detail.addView(item);
                }
            } else {
                text = "+";
                text += formatDuration(clip.getDuration());
            }

            billHolder.valueView.setText(text);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Runs once, on the first holder, because the parent supplies the Context the constructor
        // lacks.
        if (inflater == null) {
            inflater = LayoutInflater.from(parent.getContext());
            secondaryColor = parent.getContext().getResources().getColor(R.color.colorSecondText);
        }
        int layout = R.layout.layout_bill_item0;
        if (viewType != 0) {
            layout = R.layout.layout_bill_item1;
        }
        View billView = inflater.inflate(layout, parent, false);
        return new BillHolder(billView, viewType, secondaryColor);
    }

    /**
     * For example, 125 gives 2 minutes and 5 seconds, so "2" + minuteUnit + "5s"; 60 gives "1" +
     * minuteUnit; 0 gives an empty string.
     */
    public final String formatDuration(int duration) {
        int minute = duration / 60;
        int second = duration % 60;
        String timeString = "";
        if (minute != 0) {
            timeString = minute + minuteUnit;
        }
        if (second != 0) {
            timeString = timeString + second + "s";
        }
        return timeString;
    }

    public static class BillHolder extends RecyclerView.ViewHolder {
        public TextView timeView;
        public TextView valueView;
        // 录音账单相关
        public LinearLayout detailGroup;
        public ImageView toggleButton;

        public BillHolder(View itemView, int viewType, int color) {
            super(itemView);
            timeView = itemView.findViewById(R.id.tv_time);
            valueView = itemView.findViewById(R.id.tv_value);
            // Only type-1 rows get the secondary value color and the detail views.
            if (viewType == 1) {
                valueView.setTextColor(color);
                detailGroup = itemView.findViewById(R.id.ll_group);
                toggleButton = itemView.findViewById(R.id.ic_close);
            }
        }
    }
}
