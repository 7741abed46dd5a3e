/*
 * Draws a waveform from 16-bit samples as vertical bars, one per group of three samples, colouring
 * bars before the playback point active and the rest inactive. setData and onSizeChanged both
 * derive the vertical scale and bar spacing from the view size and peak amplitude, so data may be
 * set before or after layout. Without samples it falls back to the image view's own drawing.
 */
package com.solvavan.superrecorder.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import com.jkeasyvoice.recorder.R;

public class WaveView extends AppCompatImageView {

    public float scale;
    public short[] samples;
    public int centerY, viewHeight, viewWidth;
    public int activeColor, inactiveColor;
    public float maxAmplitude;
    public float progress;
    public float barSpacing;
    public int playedCount;

    public Paint paint;

    public WaveView(Context context) {
        super(context);
        initPaint();
    }

    public WaveView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaint();
    }

    public WaveView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaint();
    }

    public final void updateProgressIndex() {
        if (samples != null) {
            // Bars with index below playedCount are active, e.g. 300 samples at progress 0.5 give
            // 100 bars and playedCount 51; the +1 makes the first bar active at progress 0.
            playedCount = (int) (progress * samples.length / 3f) + 1;
        }
    }

    public final void initPaint() {
        activeColor = getResources().getColor(R.color.colorMainContent);
        inactiveColor = getResources().getColor(R.color.colorUnableContent);
        paint = new Paint();
        paint.setColor(activeColor);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setAntiAlias(true);
    }

    @Override
    public void onDraw(Canvas canvas) {
        if (samples != null) {
            paint.setColor(activeColor);
            int last = 0;
            for (int i = 0; i < samples.length / 3; i++) {
                // cur boosts quieter values relative to the peak, e.g. half the peak gives 2 times
                // the value; each bar averages with the previous one and is at least one pixel
                // tall.
                int sample = (samples[i * 3] + samples[i * 3 + 1] + samples[i * 3 + 2]) / 2;
                int cur = (int) ((2.5f - sample / maxAmplitude) * sample);
                int amplitude = (int) ((last + cur) * scale / 4);
                if (amplitude == 0) {
                    amplitude = 1;
                }
                float left = i * barSpacing;
                // Once switched to inactive, the colour stays so for the remaining bars; it is
                // reset to active at the start of every draw.
                if (i >= playedCount) {
                    paint.setColor(inactiveColor);
                }
                canvas.drawLine(left, centerY - amplitude, left, centerY + amplitude, paint);
                last = cur;
            }
            return;
        }
        super.onDraw(canvas);
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        centerY = h / 2;
        viewHeight = h;
        viewWidth = w;
        if (samples == null) {
            return;
        }
        // The peak maps to 66% of the height, with a floor of 100 so quiet recordings are not
        // blown up; the stroke takes 40% of the spacing, leaving gaps between bars.
        scale = viewHeight * 0.66f / (maxAmplitude < 100 ? 100 : maxAmplitude);
        barSpacing = viewWidth * 3f / samples.length;
        paint.setStrokeWidth(barSpacing * 0.4f);
        updateProgressIndex();
    }

    public void setData(short[] samples, int maxAmplitude) {
        this.samples = samples;
        if (samples == null) {
            invalidate();
            return;
        }
        this.maxAmplitude = maxAmplitude;
        // Before the first size change the scale is left for onSizeChanged to compute.
        if (viewHeight == 0 || viewWidth == 0) {
            return;
        }
        scale = viewHeight * 0.66f / Math.max(maxAmplitude, 100);
        barSpacing = viewWidth * 3f / samples.length;
        paint.setStrokeWidth(barSpacing * 0.4f);
        updateProgressIndex();
        invalidate();
    }

    public void setProgress(float p) {
        // Clamps to 0..1 so playedCount stays within the bar count plus one.
        if (p < 0) {
            progress = 0;
        } else if (p > 1) {
            progress = 1;
        } else {
            progress = p;
        }
        updateProgressIndex();
        invalidate();
    }
}
