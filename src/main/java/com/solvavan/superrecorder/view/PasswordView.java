/*
 * Shows a four-digit code as four underlined cells, where each new digit appears as text for a
 * moment and then turns into a dot. addPoint and deleteLast fill and clear cells in order, tracked
 * by pointCount. addPoint schedules and deleteLast cancels hideTask on the shared Handler, and
 * both report the code to the listener. checkComplete switches drawing to the selected colour, and
 * the next addPoint clears everything to start over. Cell geometry exists only after
 * onSizeChanged, so a setPassword call made before layout is held in pendingPassword and applied
 * there.
 */
package com.solvavan.superrecorder.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;

import app.util.AppUtils;

import com.jkeasyvoice.recorder.R;

import java.util.ArrayList;

public class PasswordView extends View {

    /**
     * Pixel sizes and resolved colours, all filled once in init.
     */
    public int cellSize, strokeWidth, cellGap, dotRadius, selectedColor, lineColor, textColor, dotColor;
    public float textSize;
    public Paint linePaint, textPaint, circlePaint;
    public ArrayList<Dot> dots;
    /**
     * Set only by checkComplete; cleared by deleteLast, setPassword and the next addPoint.
     */
    public boolean isComplete;
    /**
     * Number of cells filled from the left, which is also the index of the next cell addPoint
     * writes.
     */
    public int pointCount;
    public Handler handler = new Handler();
    public OnPasswordChangedListener listener;
    /**
     * Code given to setPassword before any cells existed; consumed and cleared in onSizeChanged.
     */
    public int[] pendingPassword;

    public void setOnPasswordChangedListener(OnPasswordChangedListener listener) {
        this.listener = listener;
    }

    public interface OnPasswordChangedListener {
        void onPasswordChanged(int[] password);
    }

    public PasswordView(Context context) {
        super(context);
        init(context);
    }

    public PasswordView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public PasswordView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public final void init(Context context) {
        cellSize = AppUtils.dp2pxInt(56);
        strokeWidth = AppUtils.dp2pxInt(2);
        cellGap = AppUtils.dp2pxInt(28);
        dotRadius = AppUtils.dp2pxInt(6);
        textSize = AppUtils.sp2px(32);
        Resources res = context.getResources();
        selectedColor = res.getColor(R.color.colorAccent2);
        lineColor = res.getColor(R.color.colorUnableContent);
        textColor = res.getColor(R.color.colorSecondText);
        dotColor = res.getColor(R.color.colorMainText);

        linePaint = new Paint();
        linePaint.setAntiAlias(true);
        linePaint.setStrokeWidth(strokeWidth);
        linePaint.setStrokeCap(Paint.Cap.ROUND);
        linePaint.setColor(lineColor);
        textPaint = new Paint();
        textPaint.setAntiAlias(true);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(textSize);
        textPaint.setColor(textColor);
        circlePaint = new Paint();
        circlePaint.setAntiAlias(true);
        circlePaint.setColor(dotColor);

        // Starts empty and is filled in onSizeChanged, so until the first layout reset touches
        // nothing and getPassword returns an empty array rather than null.
        dots = new ArrayList<>(4);
        reset();
    }

    @Override
    public void onSizeChanged(int width, int height, int oldw, int oldh) {
        super.onSizeChanged(width, height, oldw, oldh);
        // Digits typed before a resize are kept in the new cells.
        ArrayList<Dot> typed = new ArrayList<>(dots);
        dots.clear();
        // With the dp values from init, 4 × 56 + 3 × 28 = 308 dp wide, centred by x0; x0 goes
        // negative if the view is narrower.
        int rowWidth = cellSize * 4 + cellGap * 3;
        int x0 = (width - rowWidth) / 2;
        // Underlines sit one stroke above the bottom; centerY is the midpoint of the space above
        // them (integer division).
        int y = height - strokeWidth;

        for (int i = 0; i < 4; i++) {
            Dot dot = new Dot();
            dot.y = y;
            // Each cell steps by 84 dp, so cell 2 starts 168 dp after x0.
            dot.startX = x0 + (cellGap + cellSize) * i;
            dot.endX = dot.startX + cellSize;
            dot.centerX = dot.startX + cellSize / 2;
            dot.centerY = (height - strokeWidth) / 2;
            if (i < typed.size()) {
                dot.value = typed.get(i).value;
                dot.showDot = typed.get(i).showDot;
            }
            dots.add(dot);
        }
        invalidate();
        // Apply a password that was set before the cells were laid out
        if (pendingPassword != null) {
            setPassword(pendingPassword);
            pendingPassword = null;
        }
    }

    /**
     * Clears values and masks but leaves isComplete unchanged, and cancels any pending hide so it
     * cannot mask the cleared cells.
     */
    public void reset() {
        pointCount = 0;
        handler.removeCallbacks(hideTask);
        for (Dot dot : dots) {
            dot.value = -1;
            dot.showDot = false;
        }
        invalidate();
    }

    public void addPoint(int value) {
        if (isComplete) {
            isComplete = false;
            reset();
        }
        // Input past the fourth digit is ignored, and the listener is not called.
        if (pointCount < dots.size()) {
            // The previous digit is masked at once, so only the newest one is readable.
            if (pointCount != 0) {
                Dot lastDot = dots.get(pointCount - 1);
                if (lastDot.value != -1) {
                    lastDot.showDot = true;
                }
            }
            Dot dot = dots.get(pointCount);
            dot.value = value;
            dot.showDot = false;
            pointCount++;
            invalidate();
            // Restarting the timer keeps the newest digit visible for 500 ms after the last
            // keystroke.
            handler.removeCallbacks(hideTask);
            handler.postDelayed(hideTask, 500);

            // getPassword gives null until all four cells hold a value.
            if (listener != null)
                listener.onPasswordChanged(getPassword());
        }
    }

    public void deleteLast() {
        if (pointCount < 1) return;
        pointCount--;
        Dot dot = dots.get(pointCount);
        dot.value = -1;
        dot.showDot = false;
        isComplete = false;
        invalidate();
        // Only cancels the hide; the remaining digits keep whatever mask state they already had.
        handler.removeCallbacks(hideTask);

        if (listener != null)
            listener.onPasswordChanged(getPassword());
    }

    /**
     * Only the caller decides when to check; this does not notify the listener.
     */
    public void checkComplete() {
        if (pointCount == dots.size()) {
            isComplete = true;
            invalidate();
        }
    }

    // Masks all entered digits as dots
    public Runnable hideTask = new Runnable() {
        @Override
        public void run() {
            for (Dot dot : dots) {
                // Empty cells stay blank rather than showing a dot.
                if (dot.value != -1) {
                    dot.showDot = true;
                }
            }
            invalidate();
        }
    };

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stops a queued hide from running after the view leaves the window.
        handler.removeCallbacks(hideTask);
    }

    public int[] getPassword() {
        int[] result = new int[dots.size()];
        for (int i = 0; i < result.length; i++) {
            int v = dots.get(i).value;
            // Any empty cell makes the whole result null.
            if (v == -1) return null;
            result[i] = v;
        }
        return result;
    }

    public void setPassword(int[] password) {
        if (password == null) return;
        if (dots.size() == 0) {
            pendingPassword = password;
            return;
        }
        // A code of the wrong length, such as {1, 2, 3} for four cells, is silently ignored.
        if (password.length != dots.size()) return;
        isComplete = false;
        pointCount = dots.size();

        // Digits are shown unmasked and no hide is scheduled; the listener is not called.
        for (int i = 0; i < dots.size(); i++) {
            Dot dot = dots.get(i);
            dot.value = password[i];
            dot.showDot = false;
        }
        invalidate();
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        // Colours are chosen on every draw from isComplete, because the paints are shared by all
        // cells.
        if (isComplete) {
            linePaint.setColor(selectedColor);
            circlePaint.setColor(selectedColor);
            textPaint.setColor(selectedColor);
        } else {
            linePaint.setColor(lineColor);
            circlePaint.setColor(dotColor);
            textPaint.setColor(textColor);
        }
        for (Dot dot : dots) {
            canvas.drawLine(dot.startX, dot.y, dot.endX, dot.y, linePaint);

            if (dot.value == -1) continue;

            if (dot.showDot) {
                canvas.drawCircle(dot.centerX, dot.centerY, dotRadius, circlePaint);
            } else {
                // Shifting the baseline down by a third of the text size roughly centres the digit
                // on centerY; at 32 sp that is about 10.7 sp.
                canvas.drawText(dot.value + "", dot.centerX, dot.centerY + textSize * 0.33f, textPaint);
            }
        }
    }

    /**
     * One cell: its underline span, centre, the digit (−1 when empty) and whether it is masked.
     */
    public static class Dot {
        public int startX, endX, y, centerX, centerY;
        public int value = -1;
        public boolean showDot;
    }
}
