/*
 * Base adapter for the recordings list: subclasses supply items through getItem and extra per-row
 * binding through bindItem. onBindViewHolder fills the shared fields: a lock overlay on the cover,
 * title, duration, size, marker count and first tag. It then routes clicks through two shared
 * listeners that read the row position from the view tag. A tap on the row or the tag reaches
 * itemListener as action 0 or 1. The more button opens a dialog listing actions, and a chosen
 * entry is passed to itemListener as its action code, with some pro-only entries first checked
 * against login and billing state.
 */
package app.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.util.pair.IntPairCheck;
import app.common.BillingChecker;
import app.data.AppConfig;
import app.data.TagManager;
import app.data.edit.RecordingItem;
import app.media.wave.AppPrefs;
import app.util.AppUtils;

import androidx.appcompat.app.AlertDialog;

import com.jkeasyvoice.recorder.R;
import com.welnedor.billing.ProfessionalActivity;

import java.util.ArrayList;

public abstract class AudioListAdapter extends RecyclerView.Adapter {

    public LayoutInflater inflater;
    public Activity activity;
    public int coverWidth;

    public AudioListAdapter(Activity activity) {
        this.activity = activity;
        dataManager = AppConfig.getInstance();
        inflater = LayoutInflater.from(activity);
        DisplayMetrics dm = activity.getResources().getDisplayMetrics();
        // Titles are capped at the screen width minus 72dp; for example, if 72dp comes to 216 px
        // on a 1080-px screen, titles stop at 864 px.
        coverWidth = dm.widthPixels - AppUtils.dp2pxInt(72f);
    }

    public AppConfig dataManager;
    /**
     * Built lazily on the first locked row and then shared by every row.
     */
    public Drawable lockOverlay;

    /**
     * The position goes into the tag so the shared listener can recover which row was tapped.
     */
    public final void bindItemClick(View view, int position) {
        view.setTag(position);
        view.setOnClickListener(actionClickListener);
    }

    public abstract RecordingItem getItem(int position);

    public abstract void bindItem(AudioHolder holder, int position, RecordingItem item);

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(
            ViewGroup parent, int viewType) {
        AudioHolder holder = new AudioHolder(
                inflater.inflate(R.layout.layout_my_audio_item, parent, false));
        holder.titleView.setMaxWidth(coverWidth);
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        AudioHolder audioHolder = (AudioHolder) holder;
        RecordingItem item = getItem(position);
        if (item != null) {
            if (item.isLocked()) {
                if (lockOverlay == null) {
                    lockOverlay = androidx.core.content.res.ResourcesCompat.getDrawable(
                            audioHolder.itemView.getContext().getResources(),
                            R.drawable.shape_lock_foreground, null);
                    int size = AppUtils.dp2pxInt(48f);
                    // Explicit bounds are needed because the overlay path draws the drawable at
                    // its bounds, which start empty.
                    lockOverlay.setBounds(0, 0, size, size);
                }
                // View.setForeground exists only from API 23; older devices add the drawable to
                // the view overlay.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    audioHolder.coverView.setForeground(lockOverlay);
                } else {
                    audioHolder.coverView.getOverlay().add(lockOverlay);
                }
            } else {
                // If the overlay was never created, no row can carry it, so there is nothing to
                // remove from a recycled holder.
                if (lockOverlay != null) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        audioHolder.coverView.setForeground(null);
                    } else {
                        audioHolder.coverView.getOverlay().remove(lockOverlay);
                    }
                }
            }

            audioHolder.titleView.setText(item.getTitle());
            audioHolder.durationView.setText(AppUtils.formatDuration(item.getDuration()));
            audioHolder.sizeView.setText(AppUtils.formatFileSize(item.getSize()));
            String points = "" + item.markers.size();
            audioHolder.pointsView.setText(points);

            String tagId = item.getTags();
            // A null result from the lookup hides the tag label for this row.
            String first = TagManager.getInstance().getTagName(tagId, null);
            if (first == null) {
                audioHolder.tagView.setVisibility(View.GONE);
            } else {
                audioHolder.tagView.setVisibility(View.VISIBLE);
                audioHolder.tagView.setText(first);
            }
            // The tag label and the row share one listener, which tells them apart by view id.
            bindItemClick(audioHolder.tagView, position);
            bindItemClick(audioHolder.itemView, position);
            audioHolder.moreButton.setTag(position);
            audioHolder.moreButton.setOnClickListener(moreClickListener);
        }
        // bindItem is called even when getItem returned null, so subclasses receive a null item in
        // that case.
        bindItem(audioHolder, position, item);
    }

    public static class AudioHolder extends RecyclerView.ViewHolder {
        public ImageView coverView;
        public TextView titleView;
        public TextView durationView;
        public TextView sizeView;
        public TextView pointsView;
        public TextView tagView;
        public ImageView moreButton;
        public AppCompatCheckBox checkBox;

        public AudioHolder(View itemView) {
            super(itemView);
            coverView = itemView.findViewById(R.id.ic_cover);
            titleView = itemView.findViewById(R.id.tv_title);
            durationView = itemView.findViewById(R.id.tv_duration);
            sizeView = itemView.findViewById(R.id.tv_size);
            pointsView = itemView.findViewById(R.id.tv_points);
            tagView = itemView.findViewById(R.id.tv_tag);
            moreButton = itemView.findViewById(R.id.ic_item_more);
            checkBox = itemView.findViewById(com.umeng.umcrash.R.id.checkbox);
        }
    }

    /**
     * 点击标签或者条目的回调
     */
    public View.OnClickListener actionClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (itemListener != null) {
                int position = (int) view.getTag();
                int action = 0;
                // Taps on the rename icon or on the tag label give action 1; any other view using
                // this listener gives 0.
                if (view.getId() == R.id.ic_rename || view.getId() == R.id.tv_tag) {
                    action = 1;
                }
                itemListener.onAction(position, action);
            }
        }
    };

    /**
     * 点击更多控件的回调
     */
    public View.OnClickListener moreClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (itemListener != null) {
                final int position = (int) view.getTag();
                RecordingItem item = getItem(position);
                // The lock entry toggles: action 8 locks and is pro-only, action 9 unlocks and is
                // not.
                boolean canLock = !item.isLocked();
                int titleRes;
                int action;
                if (canLock) {
                    action = 8;
                    titleRes = R.string.lock_audio;
                } else {
                    action = 9;
                    titleRes = R.string.unlock_audio;
                }
                // Action codes passed to itemListener are 5 delete, 1 rename, 4 share, 3 clip, 2
                // volume, 8 or 9 lock, and 7 voice change.
                final ArrayList<PopupItem> items = new ArrayList<>();
                items.add(new PopupItem(
                        5, R.drawable.ic_delete, R.string.delete, false));
                items.add(new PopupItem(
                        1, R.drawable.ic_rename, R.string.rename_title, false));
                items.add(new PopupItem(
                        4, R.drawable.ic_share, R.string.share, false));
                items.add(new PopupItem(
                        3, R.drawable.ic_trim, R.string.clip, false));
                items.add(new PopupItem(
                        2, R.drawable.ic_volume, R.string.set_volume, false));
                items.add(new PopupItem(action, R.drawable.ic_lock, titleRes, canLock));
                items.add(new PopupItem(
                        7, R.drawable.ic_voice_change, R.string.voice_change, true));
                PopupItem intelliItem = new PopupItem(
                        10, R.drawable.ic_voice_recognizer, R.string.professional_function_1, true);
                intelliItem.needsLogin = item.subtitles.size() == 0;

                final Context context = view.getContext();
                View contentView = LayoutInflater.from(context)
                        .inflate(R.layout.layout_audio_pop_layout, null);
                RecyclerView recyclerView = contentView.findViewById(R.id.recyclerView);
                recyclerView.setHasFixedSize(true);
                recyclerView.setLayoutManager(new LinearLayoutManager(context));
                PopupAdapter adapter = new PopupAdapter(items, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        PopupItem item = (PopupItem) v.getTag();
                        // An entry needing login opens ProfessionalActivity when there is no open
                        // token or billing is limited, and it returns with the dialog still open
                        // and no action sent.
                        if (item.needsLogin) {
                            AppPrefs prefs = AppPrefs.getInstance();
                            if (TextUtils.isEmpty(prefs.getOpenToken())
                                    || BillingChecker.isLimited()) {
                                ProfessionalActivity.start(activity);
                                return;
                            }
                        }
                        // The dialog is closed before the action is sent, so the handler can open
                        // its own UI.
                        if (popupDialog != null && popupDialog.isShowing()) {
                            popupDialog.dismiss();
                        }
                        // The position is the one captured when the more button was tapped, not
                        // re-read when the entry is clicked.
                        itemListener.onAction(position, item.action);
                    }
                });
                recyclerView.setAdapter(adapter);
                popupDialog = new AlertDialog.Builder(activity)
                        .setView(contentView)
                        .show();
            }
        }
    };
    /**
     * Holds the most recent dialog so the entry listener can dismiss it; each more-button tap
     * replaces it.
     */
    public AlertDialog popupDialog;

    /**
     * Receives (position, action) pairs from both row listeners; when it is null, taps do nothing.
     */
    public IntPairCheck itemListener;

    public static class PopupItem {
        public int action;
        public int iconRes;
        public int titleRes;
        public boolean proOnly;
        public boolean needsLogin;

        public PopupItem(int action, int iconRes, int titleRes, boolean proOnly) {
            this.action = action;
            this.iconRes = iconRes;
            this.titleRes = titleRes;
            this.proOnly = proOnly;
            // Pro-only entries need login by default; the flag can be cleared later for a given
            // entry.
            needsLogin = this.proOnly;
        }
    }

    public static class PopupItemHolder extends RecyclerView.ViewHolder {
        public ImageView iconView;
        public ImageView proIcon;
        public TextView titleView;
        public PopupItemHolder(View view) {
            super(view);
            titleView = view.findViewById(R.id.tv_title);
            iconView = view.findViewById(com.umeng.umcrash.R.id.icon);
            proIcon = view.findViewById(R.id.ic_pro_more);
        }
    }

    public static class PopupAdapter extends RecyclerView.Adapter {
        public ArrayList<PopupItem> items;
        public View.OnClickListener clickListener;

        public PopupAdapter(ArrayList<PopupItem> items, View.OnClickListener listener) {
            this.items = items;
            this.clickListener = listener;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            View view = inflater.inflate(
                    R.layout.layout_audio_pop_item, parent, false);
            return new PopupItemHolder(view);
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            PopupItemHolder viewHolder = (PopupItemHolder) holder;
            PopupItem item = items.get(position);
            viewHolder.iconView.setImageResource(item.iconRes);
            viewHolder.titleView.setText(item.titleRes);
            // The pro badge shows only on pro-only entries while billing is limited; INVISIBLE
            // keeps the row layout the same.
            viewHolder.proIcon.setVisibility((item.proOnly && BillingChecker.isLimited())
                    ? View.VISIBLE : View.INVISIBLE);
            // The entry object goes into the tag so the one shared click listener knows which
            // action was chosen.
            viewHolder.itemView.setTag(item);
            viewHolder.itemView.setOnClickListener(clickListener);
        }

    }
}
