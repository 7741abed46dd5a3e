/*
 * Adds removeItem, which animates a row's removal and rebinds the rows after it, whose positions
 * have shifted.
 */
package app.adapter;

import androidx.recyclerview.widget.RecyclerView;

/**
 * 可删除的RecyclerView的adapter
 */
public abstract class RemovableAdapter<T extends RecyclerView.ViewHolder>
        extends RecyclerView.Adapter<T> {

    public void removeItem(int position) {
        notifyItemRemoved(position);
        // 更新被删除位置之后的item
        notifyItemRangeChanged(position, getItemCount());
    }
}
