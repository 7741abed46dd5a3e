/*
 * A custom view that draws a row of starCount stars, with the first progress of them filled and
 * the rest empty, and lets touches set progress. Measuring derives the width from the height.
 * onSizeChanged then makes each star a square of the view's height and sets the drawable bounds,
 * which drawing depends on. Down and move touches update progress and redraw, and lifting the
 * finger reports a nonzero progress to the listener.
 */
package com.mibezo.ratelib.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import androidx.core.content.res.ResourcesCompat;

import com.mibezo.ratelib.R;

public class XRatingBar extends View
{
    // declare class-level variables
    public Drawable starDrawable, emptyStarDrawable;

    public int starCount;
    public int starWidth;
    public int starSpacing;
    public int progress;

    public OnRatingBarChangeListener listener;

    public XRatingBar(final Context context)
    {
        super(context);
        init(context);
    }

    public XRatingBar(final Context context, final AttributeSet attrs)
    {
        super(context, attrs);
        init(context);
    }

    public XRatingBar(final Context context, final AttributeSet attrs, final int defStyle)
    {
        super(context, attrs, defStyle);
        init(context);
    }

    public float dpToPx(final Resources resources, final float dp)
    {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, resources.getDisplayMetrics());
    }

    public final void init(final Context context)
    {
        final Resources resources = context.getResources();
        starDrawable = ResourcesCompat.getDrawable(resources, R.drawable.ic_indicator_star_progress, null);
        emptyStarDrawable = ResourcesCompat.getDrawable(resources, R.drawable.ic_indicator_star_background, null);
        starCount = 5;
        // The gap is given in dp and stored in pixels; 24 dp is 72 px at display density 3.
        starSpacing = (int) dpToPx(resources, 24);
    }

    @Override
    public void onDraw(final Canvas canvas)
    {
        super.onDraw(canvas);

        for (int idx = 0; idx < progress; idx++)
        {
            canvas.save();
            // Each star is shifted by a whole slot of star plus gap. With 48 px stars and 48 px
            // gaps, the star at index 2 starts at x = 192.
            canvas.translate(idx * (starWidth + starSpacing), 0);
            starDrawable.draw(canvas);
            canvas.restore();
        }

        for (int idx = progress; idx < starCount; ++idx)
        {
            canvas.save();
            canvas.translate(idx * (starWidth + starSpacing), 0);
            emptyStarDrawable.draw(canvas);
            canvas.restore();
        }
    }

    @Override
    public synchronized void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec)
    {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int width = 0;
        // The height comes from the superclass measurement; only the width is recomputed from it.
        final int height = getMeasuredHeight();
        // Stars are square, as wide as the measured height, with starSpacing gaps between them; 5
        // stars of 48 px with 48 px gaps give 432 px.
        width += (starCount * height + (starCount - 1) * starSpacing);
        width = Math.round(width);
        // resolveSizeAndState fits the computed width to the parent's constraint, while the height
        // is kept as measured.
        setMeasuredDimension(resolveSizeAndState(width, widthMeasureSpec, 0), height);
    }

    @Override
    public void onSizeChanged(final int w, final int h, final int oldw, final int oldh)
    {
        super.onSizeChanged(w, h, oldw, oldh);
        // Stars are made as wide as the view is high, matching the width assumed in onMeasure.
        starWidth = h;

        starDrawable.setBounds(0, 0, starWidth, h);
        emptyStarDrawable.setBounds(0, 0, starWidth, h);

        invalidate();
    }

    @Override
    public boolean onTouchEvent(final MotionEvent event)
    {
        final boolean handled;
        switch (event.getAction())
        {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:

                final int width = starWidth + starSpacing;
                // The touch x is divided by the slot width to get a fractional slot position. With
                // a 96 px slot, x = 120 gives 1.25.
                float xValue = (int) event.getX();
                xValue /= width;
                final float xDecimal = xValue % 1.0f;

                // More than a fifth of the way into a slot counts as selecting that star. For
                // example, 1.25 becomes 2.25, which gives 2 stars, while x = 110 gives 1.15, which
                // stays at 1 star.
                if (xDecimal > 0.2f)
                {
                    xValue += 1;
                }

                // A touch past the last slot counts as the last star.
                setProgress(Math.min((int) xValue, starCount));
                handled = true;
                break;

            case MotionEvent.ACTION_UP:
                // A progress of 0 means no star is selected, so lifting the finger then reports
                // nothing.
                if (listener != null && progress > 0)
                {
                    listener.onRatingChanged(progress);
                }

                handled = true;
                break;

            default:
                // Every other action is also reported as handled, so the view keeps receiving the
                // rest of the gesture.
                handled = true;
                break;
        }

        // The superclass still gets the event for its default handling, but its return value is
        // ignored in favour of handled.
        super.onTouchEvent(event);

        return handled;
    }

    public void setOnRatingBarChangeListener(final OnRatingBarChangeListener listener)
    {
        this.listener = listener;
    }

    public void setProgress(final int stars)
    {
        progress = stars;
        // invalidate schedules onDraw so that the new number of filled stars appears.
        invalidate();
    }

    /**
     * XRatingBar calls this only from finger lift, and only when progress is positive.
     */
    public interface OnRatingBarChangeListener
    {
        void onRatingChanged(final int rating);
    }
}
