/*
 * Shows a non-cancelable dialog whose message comes from a string resource and whose body lists
 * the given strings, one row each with a drawable at its start, above two buttons inflated from a
 * layout. The builder's own buttons are switched off by returning -1 from both text getters, so
 * the inflated buttons take their place. Each one dismisses the dialog and then calls the base
 * negative or positive handler, which forward to the callback (the positive one with a null
 * result). The whole body sits in a NestedScrollView so that a long list can scroll.
 */
package app.dialog;

import app.util.AppUtils;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.core.widget.NestedScrollView;

import androidx.core.content.res.ResourcesCompat;

import com.jkeasyvoice.recorder.R;

import java.util.ArrayList;

public class AbandonDialog extends BaseDialog {
    public int messageRes;
    public ArrayList<String> items;

    public AbandonDialog(Activity activity, int messageRes, ArrayList<String> items) {
        super(activity);
        this.messageRes = messageRes;
        this.items = items;
    }

    @Override
    public boolean isCancelable() {
        return false;
    }

    @Override
    public void onDismissed(DialogInterface dlg) {

    }

    @Override
    public View createContentView() {
        // 8dp is used inside each row, and 16dp around the list and above the buttons; both are
        // converted to pixels once and reused for every row.
        int padding = AppUtils.dp2pxInt(8.0F);
        int endPadding = AppUtils.dp2pxInt(16.0F);
        // One drawable instance is shared as the start icon of every row.
        Drawable drawable = ResourcesCompat.getDrawable(activity.getResources(), R.drawable.ic_function_dot_bg, null);

        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(endPadding, endPadding, endPadding, endPadding);
        for (String item : items) {
            TextView textView = new TextView(activity);
            textView.setText(item);
            textView.setPadding(padding, padding, padding, padding);
            textView.setCompoundDrawablePadding(padding);
            textView.setCompoundDrawablesRelativeWithIntrinsicBounds(drawable, null, null, null);
            layout.addView(textView);
        }
        // The list is passed only so the inflater can build layout parameters; the button row is
        // attached explicitly further down, after all rows, so the buttons come last.
        View btnLayout = inflateView(R.layout.layout_professional_abandon, layout);
        btnLayout.setPadding(0, endPadding, 0, 0);
        AppCompatButton negativeBtn = btnLayout.findViewById(R.id.negative_button);
        negativeBtn.setText(R.string.give_up);
        negativeBtn.setOnClickListener(v -> {
            dismissDialog();
            onNegativeClick();
        });

        AppCompatButton positiveBtn = btnLayout.findViewById(R.id.positive_button);
        positiveBtn.setText(R.string.subs_resume);
        positiveBtn.setOnClickListener(v -> {
            dismissDialog();
            onPositiveClick();
        });

        layout.addView(btnLayout);

        NestedScrollView scrollView = new NestedScrollView(activity);
        scrollView.addView(layout);
        return scrollView;
    }

    @Override
    public int getPositiveButtonText() {
        // -1 makes the base builder skip this button, and the negative getter below does the same.
        return -1;
    }

    @Override
    public int getNegativeButtonText() {
        return -1;
    }

    @Override
    public CharSequence getTitle() {
        return null;
    }

    @Override
    public CharSequence getMessage() {
        return AppUtils.getStringRes(messageRes);
    }

    @Override
    public Object getResult() {
        return null;
    }
}
