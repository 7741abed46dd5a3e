package com.welnedor.guidelib;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * The layer a guide step shows over the screen: a full-screen transparent layout with the tip
 * text, which the caller places above or below the highlighted view with the text's gravity and
 * the layout's padding.
 */
public class SimpleGuideLayout extends FrameLayout {
    public TextView tipText;
    public int screenHeight;

    public SimpleGuideLayout(Context context) {
        super(context);
        // Read once when the layout is built.
        screenHeight = getResources().getDisplayMetrics().heightPixels;
        // 24 dp in pixels for this display, e.g. 72 px at a density of 3.0. It pads the text on
        // all four sides.
        int margin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24, getResources().getDisplayMetrics());
        tipText = new TextView(context);
        tipText.setTextColor(Color.WHITE);
        tipText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        tipText.setPadding(margin, margin, margin, margin);
        // The text fills the whole layer, so the caller places it only through the text's gravity
        // and this padding.
        addView(tipText, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }
}
