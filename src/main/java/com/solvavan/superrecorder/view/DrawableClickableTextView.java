/*
 * Text view whose end compound drawable acts as a clear-style button: it shows only while the view
 * has text, and a press on it calls a separate listener. init takes the drawable from the relative
 * end slot, or else from the absolute right slot, and remembers which API to use. It then
 * registers the view as its own text watcher and touch listener.
 */
package com.solvavan.superrecorder.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;

public class DrawableClickableTextView extends AppCompatTextView implements View.OnTouchListener, TextWatcher {
    public Drawable clearDrawable;
    public OnClickListener drawableClickListener;
    public boolean relativeDrawable;


    public DrawableClickableTextView(Context context) {
        super(context);
        init();
    }

    public DrawableClickableTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public DrawableClickableTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void setClearVisibility(boolean visible) {
        // Passing null hides the drawable, while the other three slots keep their current
        // drawables.
        Drawable right = visible ? clearDrawable : null;
        if(relativeDrawable) {
            Drawable [] arr = getCompoundDrawablesRelative();
            setCompoundDrawablesRelative(arr[0], arr[1], right, arr[3]);
        }else {
            Drawable [] arr = getCompoundDrawables();
            setCompoundDrawables(arr[0], arr[1], right, arr[3]);
        }
    }

    public void init() {
        // The relative end slot is checked first; relativeDrawable records whether later updates
        // must use the relative setter.
        clearDrawable = getCompoundDrawablesRelative()[2];
        relativeDrawable = clearDrawable != null;
        if(clearDrawable == null)
            clearDrawable = getCompoundDrawables()[2];

        if(clearDrawable != null)
            clearDrawable.setBounds(0, 0, clearDrawable.getIntrinsicWidth(), clearDrawable.getIntrinsicHeight());
        setClearVisibility(!TextUtils.isEmpty(getText()));

        addTextChangedListener(this);
        setOnTouchListener(this);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Reads the current right slot, which is null while the drawable is hidden, so presses
        // there are ignored on an empty view.
        Drawable clearDrawable = getCompoundDrawables()[2];
        boolean ret = false;
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // The hit area is a strip as wide as the drawable, just inside the right padding. Only
            // ACTION_DOWN is checked, and the event is consumed only when a listener ran.
            if (clearDrawable != null && event.getX() > (getWidth() - getPaddingRight() - clearDrawable.getIntrinsicWidth())) {
                if (drawableClickListener != null) {
                    drawableClickListener.onClick(this);
                    ret = true;
                }
            }
        }
        return ret;
    }

    public void setOnDrawableClickListener(OnClickListener listener) {
        this.drawableClickListener = listener;
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(s, start, lengthBefore, lengthAfter);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // Rechecked after every edit, so the drawable appears with the first character and
        // disappears when the text is cleared.
        setClearVisibility(!TextUtils.isEmpty(getText()));
    }
}
