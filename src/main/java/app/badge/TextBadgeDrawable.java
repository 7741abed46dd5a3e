/*
 * Draws a red circular badge with a white count in a view's overlay, and draws nothing while the
 * count is below 1. setCount formats and measures the label and resizes the bounds, attachTo pins
 * the badge to the view's top-right corner, and draw paints the circle and then the text with one
 * shared paint.
 */
package app.badge;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ShapeDrawable;
import android.view.View;

import app.util.AppUtils;

/**
 * 文字数字角标
 */
public class TextBadgeDrawable extends ShapeDrawable {
    public float radius, offsetX, offsetY, halfWidth, textY;
    public int maxCount = 99; // 最大显示的值
    public Paint paint;
    public int count; // 当前的数字
    public int size = AppUtils.dp2pxInt(20f); // 大小

    public TextBadgeDrawable() {
        paint = getPaint();
        float textSize = size * 0.8f; // 字体大小
        paint.setTextSize(textSize);
        radius = size / 2f;
        // The baseline sits a third of the text size below the centre so the digits look
        // vertically centred; e.g. with size 60 px, textSize is 48, radius 30 and textY = 30 +
        // 15.84 = 45.84.
        textY = radius + textSize * 0.33f;
    }

    public final String formatLabel() {
        if (count > maxCount) {
            return maxCount + "+";
        } else {
            return count + "";
        }
    }

    public void setCount(int count) {
        this.count = count;

        String text = formatLabel();
        float textWidth = paint.measureText(text); // 绘制文字的宽度

        // 最终的宽度
        int finalWidth = Math.max(size, (int) (size * 0.4f + textWidth));
        halfWidth = finalWidth / 2f;

        // 设置Drawable的大小
        setBounds(0, 0, finalWidth, size);
        invalidateSelf();

    }

    public void attachTo(View readCountView) {
        // Uses the width at call time, so the view should already be laid out; an unmeasured width
        // of 0 gives offsetX 0.
        offsetX = Math.max(0, readCountView.getWidth() - size);
        offsetY = 0;
        readCountView.getOverlay().add(this);
    }

    public void detachFrom(View view) {
        view.getOverlay().remove(this);
    }

    @Override
    public void draw(Canvas canvas) {
        if (count < 1) {
            return;
        }
        // Colour and alignment are set on every draw because the same paint serves both the circle
        // and the text.
        paint.setColor(Color.RED);
        paint.setTextAlign(Paint.Align.LEFT);
        canvas.drawCircle(offsetX + radius, offsetY + radius, radius, paint);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setColor(Color.WHITE);
        canvas.drawText(formatLabel(), offsetX + halfWidth, offsetY + textY, paint);
    }
}
