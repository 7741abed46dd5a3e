/*
 * Draws an image with one line of text centred over it, taking the text, its size (default 16sp)
 * and its colour (default black) from layout attributes. The constructor sets up the paint once.
 * onDraw lets the image draw first and then paints the text on top, mirroring it when the view had
 * a Y rotation at creation.
 */
package com.solvavan.superrecorder.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextPaint;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import app.util.AppUtils;

import com.jkeasyvoice.recorder.R;

public class ImageTextView extends AppCompatImageView {

    public TextPaint textPaint;
    public String text;
    public float textOffsetY;
    public float rotation;

    public ImageTextView(Context context) {
        this(context, null, 0);
    }

    public ImageTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ImageTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        textPaint = new TextPaint();
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setAntiAlias(true);
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.ImageTextView);
        text = array.getString(R.styleable.ImageTextView_itv0_text);
        int textSize = array.getDimensionPixelSize(R.styleable.ImageTextView_itv2_text_size, (int) AppUtils.sp2px(16.0F));
        textPaint.setTextSize(textSize);
        int textColor = array.getColor(R.styleable.ImageTextView_itv1_text_color, Color.BLACK);
        textPaint.setColor(textColor);
        array.recycle();
        // The baseline sits 0.4 of the text size below the centre so the glyphs look vertically
        // centred; a 40px text gives an offset of 16px.
        textOffsetY = textPaint.getTextSize() * 0.4f;
        // This value is read once here, and onDraw uses the stored value, so a later setRotationY
        // call does not change how the text is drawn.
        rotation = getRotationY();
    }

    public final void drawText(Canvas canvas) {
        canvas.drawText(text, getWidth() / 2f, getHeight() / 2f + textOffsetY, textPaint);
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (text == null) return;
        if (rotation == 0) {
            drawText(canvas);
        } else {
            // Mirror the text horizontally so it stays readable when the view is flipped
            canvas.save();
            float rotationY = -rotation;
            // A rotation of 180 gives sx = -1, a horizontal flip about the view centre that
            // cancels the flip of the view itself.
            float sx = rotationY / 180;
            canvas.scale(sx, 1, getWidth() / 2f, getHeight() / 2f);
            drawText(canvas);
            canvas.restore();
        }

    }
}
