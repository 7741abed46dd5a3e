/*
 * A settings row that inflates layout_settings_item and sets it up from XML attributes: a title,
 * an optional description, optional value text, and either a trailing image or a switch. After
 * construction, only the switch state, the description and the value text can be changed; the
 * setters reveal a hidden text view. Enabling or disabling the row applies the same state to every
 * nested child.
 */
package com.solvavan.superrecorder.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import app.util.AppUtils;

import com.jkeasyvoice.recorder.R;

public class SettingsItemView extends LinearLayout {

    public TextView descText, valueText;
    public Switch switchView;

    public SettingsItemView(Context context) {
        this(context, null);
    }

    public SettingsItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SettingsItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(HORIZONTAL);
        LinearLayout.inflate(context, R.layout.layout_settings_item, this);
        TextView titleText = findViewById(R.id.item_title);
        descText = findViewById(R.id.item_desc);
        switchView = findViewById(R.id.item_switch);
        valueText = findViewById(R.id.item_value_text);
        ImageView valueImg = findViewById(R.id.item_value_image);
        // Attributes are read from this TypedArray until it is recycled at the end of the
        // constructor.
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.SettingsItemView);
        String text = ta.getString(R.styleable.SettingsItemView_siv6_title);
        if (!TextUtils.isEmpty(text))
            titleText.setText(text);

        text = ta.getString(R.styleable.SettingsItemView_siv3_desc);
        // With no description in XML the description view is removed from the layout, and
        // setDescText can bring it back.
        if (TextUtils.isEmpty(text))
            descText.setVisibility(View.GONE);
        else
            descText.setText(text);
        // 0 shows a value image, 1 shows a switch
        int valueType = ta.getInt(R.styleable.SettingsItemView_siv4_value_type, 0);
        // For type values other than 0 or 1, neither the image nor the switch is hidden.
        if (valueType == 0) {
            switchView.setVisibility(View.GONE);
            // The image defaults to shown; if no drawable is given, the image view keeps its
            // layout defaults.
            boolean showImg = ta.getBoolean(R.styleable.SettingsItemView_siv5_show_image, true);
            if (showImg) {
                Drawable drawable = ta.getDrawable(R.styleable.SettingsItemView_siv0_image);
                if (drawable != null) {
                    valueImg.setImageDrawable(drawable);
                    // −2 marks a missing tint attribute, so tint is cleared instead of set.
                    int tint = ta.getColor(R.styleable.SettingsItemView_siv1_image_tint, -2);
                    valueImg.setImageTintList(tint == -2 ? null : ColorStateList.valueOf(tint));
                    ViewGroup.LayoutParams lp = valueImg.getLayoutParams();
                    // The 6 dp start margin is applied only when the params are this layout's own
                    // LinearLayout params.
                    if (lp instanceof LayoutParams) {
                        ((LayoutParams) lp).setMarginStart(AppUtils.dp2pxInt(6));
                    }
                }
            } else {
                valueImg.setVisibility(GONE);
                // With the image gone, value text gets a 12 dp end margin so it does not touch the
                // row edge.
                LayoutParams lp = (LayoutParams) valueText.getLayoutParams();
                lp.setMarginEnd(AppUtils.dp2pxInt(12));
            }
        } else if (valueType == 1) {
            valueImg.setVisibility(GONE);
            boolean checked = ta.getBoolean(R.styleable.SettingsItemView_siv2_checked, false);
            switchView.setChecked(checked);
        }

        // Value text is handled the same way for every value type.
        text = ta.getString(R.styleable.SettingsItemView_siv7_value);
        if (TextUtils.isEmpty(text))
            valueText.setVisibility(View.GONE);
        else {
            valueText.setVisibility(View.VISIBLE);
            valueText.setText(text);
        }
        ta.recycle();
    }

    public final void setChildrenEnabled(ViewGroup v, boolean enable) {
        // Walks the tree depth first, so a nested group's children are set before the group
        // itself.
        for (int i = 0; i < v.getChildCount(); i++) {
            View child = v.getChildAt(i);
            if (child instanceof ViewGroup)
                setChildrenEnabled((ViewGroup) child, enable);
            child.setEnabled(enable);
        }
    }

    public boolean isChecked() {
        return switchView.isChecked();
    }

    public void setChecked(boolean checked) {
        switchView.setChecked(checked);
    }

    public void setDescText(CharSequence text) {
        // Makes the description visible even if the new text is empty.
        if (descText.getVisibility() != View.VISIBLE) {
            descText.setVisibility(VISIBLE);
        }
        descText.setText(text);
    }

    public void setValueText(CharSequence text) {
        if (valueText.getVisibility() != View.VISIBLE) {
            valueText.setVisibility(VISIBLE);
        }
        valueText.setText(text);
    }

    @Override
    public void setEnabled(boolean enabled) {
        // Without this, only the row itself would change state and its switch and texts would stay
        // as they were.
        super.setEnabled(enabled);
        setChildrenEnabled(this, enabled);
    }
}
