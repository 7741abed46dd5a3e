/*
 * A vertical layout holding a SeekBar with a label that shows the formatted progress and slides
 * sideways to stay above the thumb. The view listens to its own SeekBar: on each change it asks
 * the ProgressFormatter for text, moves the label through its start margin, and then forwards the
 * event to the outside listener. It intercepts every touch and hands it to the SeekBar, so a drag
 * anywhere in the view moves the thumb.
 */
package com.solvavan.superrecorder.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.jkeasyvoice.recorder.R;

public class TextSeekBar extends LinearLayout implements SeekBar.OnSeekBarChangeListener {

    public SeekBar seekBar;
    public TextView progressText;
    public SeekBar.OnSeekBarChangeListener changeListener;
    public ProgressFormatter formatter;
    public LayoutParams textParams;

    public TextSeekBar(Context context) {
        super(context);
        init();
    }

    public TextSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public TextSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public final void init() {
        setOrientation(VERTICAL);
        LinearLayout.inflate(getContext(), R.layout.layout_text_seekbar, this);
        seekBar = findViewById(R.id.audio_volume_in_video_seek_bar);
        progressText = findViewById(R.id.tv_progress);
        seekBar.setOnSeekBarChangeListener(this);
        // The cast assumes the label's parent is a LinearLayout; if there are no params,
        // WRAP_CONTENT ones are created so the margin can be set.
        textParams = (LayoutParams) progressText.getLayoutParams();
        if (textParams == null) {
            textParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            progressText.setLayoutParams(textParams);
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Without a formatter the label keeps its old text but is still moved.
        if (formatter != null) {
            String text = formatter.format(this, progress, fromUser);
            progressText.setText(text);
        }
        // Track width is the view width minus both the SeekBar's and this view's paddings, for
        // example 400 − 20 − 20 − 0 − 0 = 360 px.
        int seekWidth = getWidth() - this.seekBar.getPaddingStart() - this.seekBar.getPaddingEnd()
                - getPaddingStart() - getPaddingEnd();
        // An unspecified measure gives the label's natural width even before it has been laid out.
        progressText.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        int w = progressText.getMeasuredWidth();
        int pw = w / 2;
        // Centre the label over the thumb, clamped to the view bounds
        int left = progress * seekWidth / this.seekBar.getMax() + this.seekBar.getPaddingStart() - pw;
        // The margin counts from the start padding, so both paddings bound the label.
        int maxRight = getWidth() - w - getPaddingEnd() - getPaddingStart();
        // Example: progress 50 of 100 with track 360, SeekBar start padding 20 and label width 40
        // gives 180 + 20 − 20 = 180, which lies within 0 to 400 − 40 = 360.
        left = Math.min(Math.max(left, 0), maxRight);
        textParams.setMarginStart(left);
        progressText.setLayoutParams(textParams);
        if (changeListener != null)
            changeListener.onProgressChanged(seekBar, progress, fromUser);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        if (changeListener != null)
            changeListener.onStartTrackingTouch(seekBar);
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        if (changeListener != null)
            changeListener.onStopTrackingTouch(seekBar);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return seekBar.onTouchEvent(event);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Children never receive touches directly; every event goes to onTouchEvent, in this
        // view's coordinates.
        return true;
    }

    public int getMax() {
        return seekBar.getMax();
    }

    public int getProgress() {
        return seekBar.getProgress();
    }

    public void setMax(int max) {
        seekBar.setMax(max);
    }

    public void setProgress(int progress) {
        seekBar.setProgress(progress);
        // Later runs the full update with fromUser false, so the label is formatted and placed
        // even when the SeekBar reported no change.
        seekBar.post(() -> onProgressChanged(seekBar, seekBar.getProgress(), false));
    }

    public void setOnSeekBarChangeListener(SeekBar.OnSeekBarChangeListener changeListener) {
        this.changeListener = changeListener;
    }

    /**
     * Despite the name, this sets the label formatter, not a change listener.
     */
    public void setOnTextSeekBarChangeListener(ProgressFormatter formatter) {
        this.formatter = formatter;
    }

    public interface ProgressFormatter {
        String format(TextSeekBar seekBar, int progress, boolean fromUser);
    }
}
