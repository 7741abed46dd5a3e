/*
 * Shows a list of picture sources as images loaded by Glide, one per row, and reports a tapped
 * row's position to the shared listener through PreviewClickListener.
 */
package app.feedback.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import com.welnedor.feedbacklib.R;

import java.util.ArrayList;

public class PreviewPictureAdapter extends ClickableAdapter {

    public ArrayList<String> pictures;

    public PreviewPictureAdapter(ArrayList<String> pictures) {
        this.pictures = pictures;
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so the RecyclerView shows no rows.
        if (this.pictures == null) return 0;
        return this.pictures.size();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        View itemView = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.layout_preview_picture_item, viewGroup,false);
        return new PreviewViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        PreviewViewHolder viewHolder = (PreviewViewHolder) holder;
        Glide.with(viewHolder.itemView)
                .load(this.pictures.get(position))
                .into((ImageView) viewHolder.itemView);
        viewHolder.itemView.setOnClickListener(new PreviewClickListener(this, position));
    }

    /**
     * Holds nothing beyond the root view, since binding uses itemView directly.
     */
    public static class PreviewViewHolder extends RecyclerView.ViewHolder {
        public PreviewViewHolder(@NonNull View itemView) {
            super(itemView);
        }
    }
}
