/*
 * Lists offline recognition modes from ModeSelector. For each row, the download state from
 * RecognizerModeManager chooses the action icon, the status text, the size text and how the
 * progress bar looks. Clicking the action icon reports action 1 to listener. Tapping an unselected
 * state view reports action 2, and the boolean the listener returns decides whether the view stays
 * unselected. The row whose id equals selectedModeId shows as selected, and it is enabled only
 * while the recognizer is open. Each holder adds itself to RecognizerModeManager's listeners when
 * it is created.
 */
package app.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.util.AppUtils;

import com.jkeasyvoice.recorder.R;
import com.solvavan.superrecorder.dao.data.RecognizerMode;

import app.util.pair.IntPairCheck;
import app.data.edit.RecordInfo;
import app.recognizer.mode.ModeSelector;
import app.recognizer.mode.RecognizerModeManager;
import app.data.sign.RecognizerManager;

public class OfflineSttModeAdapter extends RemovableAdapter {

    public ModeSelector manager;
    public LayoutInflater inflater;
    public IntPairCheck listener;

    public OfflineSttModeAdapter() {
        manager = ModeSelector.getInstance();
    }

    @Override
    public int getItemCount() {
        return manager.modes.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The inflater is taken from the first parent's context and reused for every later holder.
        if(inflater == null) {
            inflater = LayoutInflater.from(parent.getContext());
        }
        return new OfflineItemHolder(inflater.inflate(R.layout.layout_offline_stt_mode_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
        OfflineItemHolder h = (OfflineItemHolder) holder;
        RecordInfo rec = manager.getModeAt(position);
        // A null entry leaves the recycled row's views as they were last bound.
        if (rec != null) {
            h.id = rec.id;
            h.titleView.setText(rec.getPath());
            // These resets undo what an earlier bind of this recycled holder may have changed:
            // state 4 makes the icon unclickable and the bar indeterminate, and state 5 hides the
            // icon and shows the state view.
            h.actionIcon.setClickable(true);
            h.actionIcon.setVisibility(View.VISIBLE);
            h.progressBar.setIndeterminate(false);
            h.stateView.setVisibility(View.GONE);

            int drawableId = R.drawable.ic_download;
            String version;
            RecognizerMode mode = RecognizerModeManager.getInstance().getModeFor(rec);
            // A missing mode counts as state 0 and takes the default branch.
            int state = mode == null? 0 : mode.getState();
            String size;
            switch (state) {
                case 1:
                    drawableId = R.drawable.ic_pause;
                    version = AppUtils.getStringRes(R.string.waiting);
                    size = AppUtils.formatFileSize(rec.size);
                    h.progressBar.setVisibility(View.GONE);
                    break;

                // The bar's max is rec.size and its progress is the mode's current size, both
                // narrowed to int, so the bar fills in proportion. The size text shows both sizes
                // through formatProgress.
                case 2:
                    drawableId = R.drawable.ic_pause;
                    version = AppUtils.getStringRes(R.string.downloading);
                    size = formatProgress(mode.getCurrentSize(), rec.size);
                    h.progressBar.setVisibility(View.VISIBLE);
                    h.progressBar.setMax((int) rec.size);
                    h.progressBar.setProgress((int) mode.getCurrentSize());
                    break;

                case 3:
                    drawableId = R.drawable.ic_start;
                    version = AppUtils.getStringRes(R.string.paused);
                    size = formatProgress(mode.getCurrentSize(), rec.size);
                    h.progressBar.setVisibility(View.VISIBLE);
                    h.progressBar.setMax((int) rec.size);
                    h.progressBar.setProgress((int) mode.getCurrentSize());
                    break;

                // The size is unknown while unzipping, so the bar spins indeterminately and icon
                // clicks are turned off.
                case 4:
                    drawableId = R.drawable.ic_pause;
                    version = AppUtils.getStringRes(R.string.unzipping);
                    size = AppUtils.formatFileSize(rec.size);
                    h.actionIcon.setClickable(false);
                    h.progressBar.setVisibility(View.VISIBLE);
                    h.progressBar.setIndeterminate(true);
                    break;

                // Only a non-null mode reaches this branch, because a null mode yields state 0, so
                // the mode is used here without a check.
                case 5:
                    version = rec.tags;
                    size = AppUtils.formatFileSize(rec.size);
                    h.progressBar.setVisibility(View.GONE);
                    h.stateView.setVisibility(View.VISIBLE);
                    // The action icon is hidden once the mode's version code reaches rec.state;
                    // the resets above show it again for every other row.
                    if(mode.getVersionCode() >= rec.state) {
                        h.actionIcon.setVisibility(View.GONE);
                    }
                    break;

                default:
                    h.actionIcon.setVisibility(View.VISIBLE);
                    version = rec.tags;
                    h.progressBar.setVisibility(View.GONE);
                    size = AppUtils.formatFileSize(rec.size);
                    break;
            }


            h.versionView.setText(version);
            h.sizeView.setText(size);
            h.actionIcon.setImageResource(drawableId);
            // The lambda captures the position at bind time, not the holder's current position.
            h.actionIcon.setOnClickListener(v -> {
                if (listener != null) {
                    listener.onAction(position, 1);
                }
            });
            if(ModeSelector.getInstance().selectedModeId == rec.id) {
                h.stateView.setSelected(true);
                // The selected row stays disabled until RecognizerManager reports the recognizer
                // open.
                h.stateView.setEnabled(RecognizerManager.getInstance().recognizerOpen);
            } else {
                h.stateView.setSelected(false);
                h.stateView.setEnabled(true);
            }
            h.stateView.setOnClickListener(v -> {
                // Only unselected rows ask the listener; when it returns false the view is kept
                // unselected.
                if(!h.stateView.isSelected() && listener != null && !listener.onAction(position, 2)) {
                    h.stateView.setSelected(false);
                }
            });

            h.sourceView.setText(rec.textPath);
        }
    }


    public static class OfflineItemHolder extends RecyclerView.ViewHolder implements RecognizerModeManager.ModeListener {

        public TextView titleView;
        public TextView versionView;
        public TextView sourceView;
        public TextView sizeView;
        public ProgressBar progressBar;
        public ImageView actionIcon;
        public ImageView stateView;
        public int id;

        public OfflineItemHolder(@NonNull View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.tv_title);
            versionView = itemView.findViewById(R.id.tv_version);
            sourceView = itemView.findViewById(R.id.tv_source);
            sizeView = itemView.findViewById(R.id.tv_size);
            progressBar = itemView.findViewById(R.id.progressBar);
            actionIcon = itemView.findViewById(R.id.ic_action);
            stateView = itemView.findViewById(R.id.state_view);
            // Registration happens once per created holder, in the constructor, not on each bind.
            RecognizerModeManager.getInstance().listeners.add(this);
        }
    }

    /**
     * Joins the two formatted sizes with a slash, as current/total.
     */
    public static String formatProgress(long current, long total) {
        return AppUtils.formatFileSize(current) + "/" + AppUtils.formatFileSize(total);
    }
}
