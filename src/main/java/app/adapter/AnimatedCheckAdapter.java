/*
 * Binds recording rows from dataManager in two looks, switched by selectionMode. In selection mode
 * the overflow button is hidden and a checkbox shows whether the item is in
 * dataManager.selectedItems; otherwise the checkbox is hidden. Each position's checkbox scales in
 * at most once, with a stagger, and only inside the startPosition..endPosition window.
 * lastAnimatedPosition tracks which positions have already animated. Checkbox changes toggle the
 * selection in dataManager for the position kept in the checkbox tag, and long clicks report
 * action 6 to itemListener.
 */
package app.adapter;

import android.app.Activity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.OvershootInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.CompoundButton;

import app.data.edit.RecordingItem;

public class AnimatedCheckAdapter extends AudioListAdapter {

    public boolean selectionMode;
    public int startPosition;
    public int endPosition;
    /**
     * Highest position whose checkbox has already animated; rows at or below it bind without
     * animation. This adapter only ever raises it.
     */
    public int lastAnimatedPosition;

    public AnimatedCheckAdapter(Activity context) {
        super(context);
    }

    @Override
    public RecordingItem getItem(int position) {
        return dataManager.getItem(position);
    }

    @Override
    public int getItemCount() {
        return dataManager.getRecordingCount();
    }

    @Override
    public void bindItem(AudioHolder holder, final int position, RecordingItem rec) {
        if (rec != null) {
            holder.itemView.setOnLongClickListener(longClickListener);
        }
        if (selectionMode) {
            holder.moreButton.setVisibility(View.GONE);
            if (position > lastAnimatedPosition) {
                lastAnimatedPosition = position;
                if (lastAnimatedPosition >= startPosition && lastAnimatedPosition <= endPosition) { //Start animation only for visible item
                    ScaleAnimation scale = new ScaleAnimation(0f, 1f, 0f, 1f
                            , Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                    scale.setInterpolator(new OvershootInterpolator());
                    scale.setDuration(200);
                    // Stagger example: with startPosition 3, position 5 waits 50 * (5 - 3) = 100
                    // ms, then runs the 200 ms overshoot scale from its centre.
                    scale.setStartOffset(50 * (lastAnimatedPosition - startPosition));
                    holder.checkBox.startAnimation(scale);
                }
            }
            holder.checkBox.setVisibility(View.VISIBLE);
            // The listener is detached before setChecked so that restoring a recycled row's state
            // does not call toggleSelection and flip the selection.
            holder.checkBox.setOnCheckedChangeListener(null);
            holder.checkBox.setChecked(dataManager.selectedItems.contains(rec));
            // checkedChangeListener reads this tag to know which position to toggle.
            holder.checkBox.setTag(position);
            holder.checkBox.setOnCheckedChangeListener(checkedChangeListener);
        } else {
            holder.moreButton.setVisibility(View.VISIBLE);
            holder.checkBox.setVisibility(View.GONE);
        }
    }

    public CompoundButton.OnCheckedChangeListener checkedChangeListener = (buttonView, isChecked) -> {
        int position = (int) buttonView.getTag();
        dataManager.toggleSelection(position);
    };

    public View.OnLongClickListener longClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            // Expects the row view's tag to hold its Integer position.
            int position = (int) v.getTag();
            if (itemListener != null) {
                itemListener.onAction(position, 6);
            }
            // Returning true marks the long click as consumed.
            return true;
        }
    };
}
