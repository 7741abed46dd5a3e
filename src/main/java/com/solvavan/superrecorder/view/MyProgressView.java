/*
 * Draws a horizontal timeline: two rails, ticks at fractional positions with optional centred
 * labels, marker icons, and a red progress line ending in a dot, with an optional title on it.
 * Fractions from 0 to 1 become pixels across contentWidth, which starts startX in from each edge.
 * Pixel positions are only recomputed in onSizeChanged and the setters, so any code that changes
 * items or startX must run updateContentLayout and updateMarkPositions before invalidating.
 * showTitle shows the title and hideAfterDelay hides it again.
 */
package com.solvavan.superrecorder.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.res.ResourcesCompat;
import app.util.AppUtils;

import com.jkeasyvoice.recorder.R;

import java.util.ArrayList;

public class MyProgressView extends View {

    /**
     * The horizontal inset on each side is half a label's width, so a label centred on a 0 or 1
     * tick is not clipped.
     */
    public float startX;

    public interface ProgressTitleFormatter {
        String format(float progress);
    }

    public float progress;

    public float top;
    public int tickLength;
    public int labelHeight;
    public int markSize;
    public float labelY;
    public float titleSize;
    public int contentWidth;
    public int contentHeight;
    public int progressX;
    public ProgressTitleFormatter titleFormatter;
    public boolean titleHidden;

    public Handler handler;
    public Runnable hideRunnable;

    public ArrayList<TableItem> tableItems;
    public ArrayList<MarkItem> markItems;

    public Paint textPaint;
    public Paint linePaint;
    public Paint progressPaint;

    public static class TableItem {
        public String label;
        public float value;
        public int x;

        public TableItem(String label, float value) {
            this.label = label;
            this.value = value;
        }

        public static String getLabel(TableItem item) {
            return item.label;
        }
    }

    public static class MarkItem {
        public int x;
        public float value;

        public MarkItem(float value) {
            this.value = value;
        }
    }

    public final void updateMarkPositions() {
        for (MarkItem item : markItems) {
            // Each icon is shifted left by 16% of its size. Example: startX 20, contentWidth 360,
            // value 0.5 and markSize 30 give 20 + 180 - 4.8, truncated to 195.
            item.x = (int) (startX + contentWidth * item.value - markSize * 0.16f);
        }
    }

    public final void updateContentLayout() {
        contentWidth = (int) (getWidth() - startX * 2f);
        // The height below the top rail leaves one tick length spare, which gives room for the dot
        // drawn on the bottom rail.
        contentHeight = (int) (getHeight() - top - tickLength);

        for (TableItem item : tableItems) {
            item.x = (int) (startX + contentWidth * item.value);
        }
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        float bottom = top + contentHeight;
        float right = startX + contentWidth;

        canvas.drawLine(startX, top, right, top, linePaint);
        canvas.drawLine(startX, bottom, right, bottom, linePaint);

        float labelHeight;

        for (TableItem item : tableItems) {
            // Labelled ticks hang labelHeight down from the top rail and unlabelled ones only
            // tickLength; every item also gets a short tick rising from the bottom rail.
            if (TableItem.getLabel(item) == null) {
                labelHeight = tickLength;
            } else {
                labelHeight = this.labelHeight;
                canvas.drawText(TableItem.getLabel(item), item.x, labelY, textPaint);
            }
            canvas.drawLine(item.x, top, item.x, top + labelHeight, linePaint);
            canvas.drawLine(item.x, bottom, item.x, bottom - tickLength, linePaint);
        }

        for (MarkItem item : markItems) {
            canvas.save();
            // The icon's bounds start at 0,0, so translating puts its top-left corner at x with
            // its bottom resting on the bottom rail.
            canvas.translate(item.x, top + contentHeight - markSize);
            markDrawable.draw(canvas);
            canvas.restore();
        }

        if (titleHidden) {
            canvas.drawLine(progressX, top, progressX, top + contentHeight, progressPaint);
        } else if (titleFormatter != null) {
            // The progress line is split to leave room for the title text
            canvas.drawLine(progressX, top, progressX, top + titleSize * 2, progressPaint);
            // Example with a 42px titleSize: the line runs from top to top+84, breaks until
            // top+168, and the title baseline lies near top+140, inside the gap.
            canvas.drawLine(progressX, top + titleSize * 2 + titleSize * 2, progressX, top + contentHeight, progressPaint);
            canvas.drawText(titleFormatter.format(progress), progressX, top + titleSize * 2 + titleSize * 1.33f, progressPaint);
        }

        canvas.drawCircle(progressX, top + contentHeight, tickLength, progressPaint);
    }


    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        updateContentLayout();
        updateMarkPositions();

        // Progress is stored as a fraction, so its pixel position is recomputed from the new
        // content width.
        this.progressX = (int) (startX + progress * contentWidth);
    }

    public MyProgressView(Context context) {
        super(context);
        initPaints();
    }

    public MyProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaints();
    }

    public MyProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaints();
    }

    public void setProgress(float progress) {
        // The value is clamped to 0..1, so 1.5 becomes 1 and puts progressX at startX +
        // contentWidth.
        if (progress < 0) {
            this.progress = 0;
        } else if (progress > 1) {
            this.progress = 1;
        } else {
            this.progress = progress;
        }
        this.progressX = (int) (startX + this.progress * contentWidth);

        invalidate();
    }

    public Drawable markDrawable;

    public final void initPaints() {
        titleHidden = true;
        tableItems = new ArrayList<>();
        markItems = new ArrayList<>();
        titleSize = AppUtils.sp2px(14.0F);
        tickLength = AppUtils.dp2pxInt(6.0F);
        labelHeight = AppUtils.dp2pxInt(12.0F);
        float textSize = AppUtils.sp2px(12.0F);
        // top is both the rail stroke width and the y of the top rail, so the stroke is not cut
        // off at the view's top edge.
        float lineWidth = top = AppUtils.dp2px(1.0F);
        // The label baseline sits below the long tick, plus 0.8 of the text size to clear the
        // glyph height.
        labelY = top + labelHeight + textSize * 0.8f;

        int labelColor = getResources().getColor(R.color.colorDescText);

        linePaint = new Paint();
        linePaint.setAntiAlias(true);
        linePaint.setStrokeWidth(lineWidth);
        linePaint.setColor(labelColor);

        textPaint = new Paint();
        textPaint.setAntiAlias(true);
        textPaint.setTextSize(textSize);
        textPaint.setColor(labelColor);
        textPaint.setTextAlign(Paint.Align.CENTER);

        progressPaint = new Paint();
        progressPaint.setAntiAlias(true);
        progressPaint.setStrokeWidth(AppUtils.dp2px(1.5f));
        progressPaint.setColor(Color.RED);
        progressPaint.setTextSize(titleSize);
        progressPaint.setTextAlign(Paint.Align.CENTER);

        // The default inset fits a label like 000:00; setTableItems can replace it.
        startX = textPaint.measureText("000:00") / 2;
    }

    public void hideAfterDelay() {
        if (handler == null) {
            // A Handler built without a Looper binds to the calling thread's looper, so this must
            // be called on the UI thread.
            handler = new Handler();
        }
        if (hideRunnable == null) {
            hideRunnable = () -> {
                titleHidden = true;
                invalidate();
            };
        }
        // Removing the runnable first makes repeated calls restart the one-second timer instead of
        // queueing several hides.
        handler.removeCallbacks(hideRunnable);
        handler.postDelayed(hideRunnable, 1000);
    }

    public void cancelHide() {
        if (handler != null && hideRunnable != null) {
            handler.removeCallbacks(hideRunnable);
        }
    }

    public void showTitle() {
        if (handler != null && hideRunnable != null) {
            handler.removeCallbacks(hideRunnable);
        }
        // There is no invalidate here, so the title appears on the next redraw, such as the one
        // setProgress requests.
        titleHidden = false;
    }

    public int getContentWidth() {
        return contentWidth;
    }

    public int getProgressX() {
        return progressX;
    }

    public float getStartX() {
        return startX;
    }

    public void setMarkItems(ArrayList<MarkItem> items) {
        this.markItems.clear();
        this.markItems.addAll(items);

        // The icon and markSize load on the first call only; until then markSize is 0.
        if (markDrawable == null) {
            markDrawable = ResourcesCompat.getDrawable(getResources(), R.drawable.ic_mark, null);
            markSize = AppUtils.dp2pxInt(10.0F);
            markDrawable.setBounds(0, 0, markSize, markSize);
        }

        updateMarkPositions();
        invalidate();
    }

    public void setProgressTitleShowAble(ProgressTitleFormatter titleFormatter) {
        this.titleFormatter = titleFormatter;
    }

    public void setTableItems(ArrayList<TableItem> items, String maxTime) {
        if (!TextUtils.isEmpty(maxTime)) {
            // A null or empty maxTime keeps the previous inset.
            startX = textPaint.measureText(maxTime) / 2;
        }

        tableItems.clear();
        tableItems.addAll(items);
        updateContentLayout();
        updateMarkPositions();
        progressX = (int) (startX + progress * contentWidth);
        invalidate();
    }
}
