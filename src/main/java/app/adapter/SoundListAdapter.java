/*
 * A ListAdapter of sound names, where DiffUtil treats the name as identity and SoundItem.equals as
 * content equality. Tapping a name first tells listener the holder's adapter position. It then
 * marks only that item selected in the current list and rebinds every row, so exactly one name
 * shows as selected.
 */
package app.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.ListAdapter;

import com.jkeasyvoice.recorder.R;

import app.sound.SoundItem;

import java.util.List;

public class SoundListAdapter extends ListAdapter<SoundItem, RecyclerView.ViewHolder> {

    public OnSoundSelectedListener listener;

    public SoundListAdapter() {
        super(new SoundDiffCallback());
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        return new SoundItemHolder(inflater.inflate(R.layout.layout_sound_item,
                parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder h, int position) {
        SoundItemHolder holder = (SoundItemHolder) h;
        SoundItem item = getItem(position);
        holder.nameView.setText(item.name);
        holder.nameView.setSelected(item.selected);
        holder.nameView.setOnClickListener(v -> {
            if(listener != null) {
                // The position is read at click time, not captured at bind, so it matches where
                // the row currently sits.
                listener.onSoundSelected(holder.getAdapterPosition());
            }
            // The selection flags are changed on the existing item objects instead of by
            // submitting a new list. DiffUtil therefore sees no change, and notifyDataSetChanged
            // forces the rebind.
            List<SoundItem> list = getCurrentList();
            for (int i = 0, n = list.size(); i < n; i++) {
                list.get(i).selected = (i == holder.getAdapterPosition());
            }
            notifyDataSetChanged();
        });
    }

    public static class SoundItemHolder extends RecyclerView.ViewHolder {
        public TextView nameView;

        public SoundItemHolder(@NonNull View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.sound_name);
        }
    }

    public interface OnSoundSelectedListener {
        void onSoundSelected(int position);
    }

    public static class SoundDiffCallback extends DiffUtil.ItemCallback<SoundItem> {

        @Override
        public boolean areItemsTheSame(@NonNull SoundItem oldItem, @NonNull SoundItem newItem) {
            // Two sounds with the same name count as the same item, even if their other fields
            // differ.
            return oldItem.name.equals(newItem.name);
        }

        @Override
        public boolean areContentsTheSame(@NonNull SoundItem oldItem, @NonNull SoundItem newItem) {
            return oldItem.equals(newItem);
        }
    }
}
