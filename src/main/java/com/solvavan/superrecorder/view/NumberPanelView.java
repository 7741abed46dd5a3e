/*
 * A digit keypad that inflates a panel layout and routes each digit tap, and the delete tap, to
 * the password panel of the dialog that owns the registered listener. Taps do nothing until
 * setOnNumberClickListener has been called.
 */
package com.solvavan.superrecorder.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.jkeasyvoice.recorder.R;

import app.dialog.PasswordDialog;

public class NumberPanelView extends FrameLayout {

    public interface OnNumberClickListener {

    }

    public OnNumberClickListener listener;

    public NumberPanelView(Context context) {
        super(context);
        inflatePanel(context);
    }

    public NumberPanelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflatePanel(context);
    }

    public NumberPanelView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflatePanel(context);
    }

    public final void inflatePanel(Context context) {
        // The panel is inflated without attaching, then added as the single child of this frame.
        View view = LayoutInflater.from(context).inflate(R.layout.layout_number_panel, this, false);
        addView(view);
        View.OnClickListener l = v -> {
            // The digit comes from the tapped view's own text, so each of the ten keys must show
            // exactly one numeral, or parseInt throws.
            int digit = Integer.parseInt(((TextView) v).getText().toString());
            if (listener != null) {
                // The listener interface declares no methods; it is cast to
                // PasswordDialog.NumberListener to reach its owner, so any other implementation
                // fails with a ClassCastException.
                PasswordDialog.getPasswordPanel(((PasswordDialog.NumberListener) this.listener).owner).addPoint(digit);
            }
        };

        view.findViewById(R.id.tv_number_0).setOnClickListener(l);
        view.findViewById(R.id.tv_number_1).setOnClickListener(l);
        view.findViewById(R.id.tv_number_2).setOnClickListener(l);
        view.findViewById(R.id.tv_number_3).setOnClickListener(l);
        view.findViewById(R.id.tv_number_4).setOnClickListener(l);
        view.findViewById(R.id.tv_number_5).setOnClickListener(l);
        view.findViewById(R.id.tv_number_6).setOnClickListener(l);
        view.findViewById(R.id.tv_number_7).setOnClickListener(l);
        view.findViewById(R.id.tv_number_8).setOnClickListener(l);
        view.findViewById(R.id.tv_number_9).setOnClickListener(l);
        view.findViewById(R.id.ic_delete).setOnClickListener(v -> {
            if (listener != null) {
                PasswordDialog.getPasswordPanel(((PasswordDialog.NumberListener) this.listener).owner).deleteLast();
            }
        });
    }

    public void setOnNumberClickListener(OnNumberClickListener listener) {
        this.listener = listener;
    }
}
