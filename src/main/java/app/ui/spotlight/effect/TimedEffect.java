/*
 * Effect that draws nothing and only supplies timing values. Its constructor takes a mask that can
 * swap each argument for a default.
 */
package app.ui.spotlight.effect;

import android.animation.TimeInterpolator;
import android.animation.ValueAnimator;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.view.animation.LinearInterpolator;

import java.util.concurrent.TimeUnit;

public final class TimedEffect implements Effect {
    public final long duration;
    public final TimeInterpolator interpolator;
    public final int repeatMode;

    public static final long DEFAULT_DURATION = TimeUnit.MILLISECONDS.toMillis(0);
    public static final LinearInterpolator DEFAULT_INTERPOLATOR = new LinearInterpolator();

    // Each set bit of defaultsMask replaces the matching argument with its default value.
    public TimedEffect(long duration, TimeInterpolator interpolator, int repeatMode, int defaultsMask) {
        // Mask 7 yields 0 ms, LinearInterpolator and REVERSE. Mask 1 resets only the duration and
        // keeps the given interpolator, which may be null.
        if ((defaultsMask & 1) != 0) {
            duration = DEFAULT_DURATION;
        }
        if ((defaultsMask & 2) != 0) {
            interpolator = DEFAULT_INTERPOLATOR;
        }

        if ((defaultsMask & 4) != 0) {
            repeatMode = ValueAnimator.REVERSE;
        }

        // Arguments whose bit is clear are stored exactly as passed.
        this.duration = duration;
        this.interpolator = interpolator;
        this.repeatMode = repeatMode;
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

    /**
     * The canvas is left untouched, so the effect contributes only its duration, interpolator and
     * repeat mode.
     */
    @Override
    public void draw(Canvas canvas, PointF point, float progress, Paint paint) {
        // Do nothing.
    }
}
