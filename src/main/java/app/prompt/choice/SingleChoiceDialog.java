/*
 * Wraps an AlertDialog single-choice list built from a ChoiceItem. Tapping a row writes its index
 * into both this object and the ChoiceItem, notifies the optional listener and dismisses the
 * dialog, so one tap ends the choice. The second constructor replaces the platform rows with
 * ChoiceAdapter, which draws a RadioButton per row and an extra icon on one fixed row. The
 * listener may be set after construction, because the click callback reads it only when a row is
 * tapped.
 */
package app.prompt.choice;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RadioButton;

import androidx.appcompat.app.AlertDialog;

import com.jkeasyvoice.recorder.R;

public class SingleChoiceDialog {
    public AlertDialog dialog;
    public SelectionListener listener;
    public int selectedIndex;

    public SingleChoiceDialog(Activity activity, ChoiceItem item) {
        dialog = new AlertDialog.Builder(activity)
                .setTitle(item.title)
                .setSingleChoiceItems(item.items, selectedIndex = item.selectedIndex, (d, which) -> {
                    selectedIndex = which;
                    if (selectedIndex != item.selectedIndex) {
                        item.selectedIndex = selectedIndex;
                    }
                    if (listener != null) {
                        listener.onSelected(item);
                    }
                    // dialog is read only when a row is tapped, and by then create() has assigned
                    // it.
                    dialog.dismiss();
                })
                .create();
    }

    public SingleChoiceDialog(Activity activity, ChoiceItem item, int checkedPosition, int checkedIconId) {
        selectedIndex = item.selectedIndex;
        // checkedPosition marks the icon row and selectedPosition the checked radio row; they are
        // independent, e.g. an icon on row 0 while row 2 is checked.
        ChoiceAdapter adapter = new ChoiceAdapter(activity, item.items, checkedPosition, checkedIconId, selectedIndex);
        dialog = new AlertDialog.Builder(activity)
                .setTitle(item.title)
                .setSingleChoiceItems(adapter, selectedIndex, (d, which) -> {
                    selectedIndex = which;
                    if (selectedIndex != item.selectedIndex) {
                        item.selectedIndex = selectedIndex;
                    }
                    if (listener != null) {
                        listener.onSelected(item);
                    }
                    dialog.dismiss();
                })
                .create();
    }

    public void show() {
        if (dialog != null && !dialog.isShowing()) {
            dialog.show();
        }
    }

    /**
     * Rows use layout_setting_radio_item; the item text goes into tv_title, which getView also
     * treats as a RadioButton.
     */
    public static class ChoiceAdapter extends ArrayAdapter<CharSequence> {
        public int checkedIconId;
        public int checkedPosition;
        public int selectedPosition;

        public ChoiceAdapter(Context context, CharSequence[] objects, int checkedPosition, int checkedIconId, int selectedPosition) {
            super(context, R.layout.layout_setting_radio_item, R.id.tv_title, objects);
            this.checkedPosition = checkedPosition;
            this.checkedIconId = checkedIconId;
            this.selectedPosition = selectedPosition;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public boolean hasStableIds() {
            return true;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // The parent binds the text and may hand back a recycled row, so both the icon and the
            // checked state are set on every call, in both branches.
            View view = super.getView(position, convertView, parent);
            ImageView iv = view.findViewById(R.id.ic_pro_more);
            if (position == checkedPosition) {
                iv.setVisibility(View.VISIBLE);
                iv.setImageResource(checkedIconId);
            } else {
                iv.setVisibility(View.INVISIBLE);
            }
            RadioButton radio = view.findViewById(R.id.tv_title);
            radio.setChecked(position == selectedPosition);
            return view;
        }
    }
}
