/*
 * Draws a filled circle whose radius is derived from the hole and ripple radii and whose opacity
 * fades as progress grows. It runs for 1000 ms with a DecelerateInterpolator and reverses on
 * repeat, so the ripple pulses out and back.
 */
package app.ui.spotlight.effect;

import android.animation.TimeInterpolator;
import android.animation.ValueAnimator;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.view.animation.DecelerateInterpolator;

import app.util.CommonUtils;

import java.util.concurrent.TimeUnit;

public final class RippleEffect implements Effect {
    public final long duration;
    public final float holeRadius;
    public final float rippleRadius;
    public final int color;
    public final TimeInterpolator interpolator;
    public final int repeatMode;

    /**
     * toMillis on milliseconds is the identity, so this is 1000 ms.
     */
    public static final long DEFAULT_DURATION = TimeUnit.MILLISECONDS.toMillis(1000);
    public static final DecelerateInterpolator DEFAULT_INTERPOLATOR = new DecelerateInterpolator(1f);

    public RippleEffect(float holeRadius, float rippleRadius, int color) {
        this.holeRadius = holeRadius;
        this.rippleRadius = rippleRadius;
        this.color = color;
        this.duration = DEFAULT_DURATION;
        this.interpolator = DEFAULT_INTERPOLATOR;
        // REVERSE makes each repeat play backwards.
        this.repeatMode = ValueAnimator.REVERSE;

        // The constructor throws unless holeRadius is strictly below rippleRadius. Radii of 40 and
        // 40 throw; 40 and 60 pass.
        if (!(this.holeRadius < this.rippleRadius)) {
            throw new IllegalArgumentException("holeRadius should be bigger than rippleRadius.");
        }
    }


    @Override
    public long getDuration() {
        return this.duration;
    }

    @Override
    public int getRepeatMode() {
        return this.repeatMode;
    }

    @Override
    public TimeInterpolator getInterpolator() {
        return this.interpolator;
    }

    @Override
    public void draw(Canvas canvas, PointF point, float progress, Paint paint) {
        float radius = CommonUtils.lerp(this.rippleRadius, this.holeRadius, progress, this.holeRadius);
        // Alpha falls linearly from 255 at progress 0 to 0 at progress 1. Progress 0.5 gives
        // 127.5, truncated to 127.
        int alpha = (int) (255.0f - (255.0f * progress));
        // setColor also replaces the paint's alpha, so it must run before setAlpha or the fade
        // would be lost.
        paint.setColor(this.color);
        paint.setAlpha(alpha);
        canvas.drawCircle(point.x, point.y, radius, paint);
    }


}
