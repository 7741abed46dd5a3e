/*
 * Draws a ripple as a filled circle whose radius is the animation ratio times a scale. It also
 * supplies the duration and interpolator that the ripple animation uses. The constructor can
 * replace the given duration or interpolator with the 500 ms decelerating defaults, as chosen by a
 * mask.
 */
package app.ripple;

import android.animation.TimeInterpolator;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.view.animation.DecelerateInterpolator;

import java.util.concurrent.TimeUnit;

public final class CircleRipple implements RippleStyle {
    public static final long DEFAULT_DURATION = TimeUnit.MILLISECONDS.toMillis(500);
    public static final DecelerateInterpolator DEFAULT_INTERPOLATOR = new DecelerateInterpolator(2);
    public final long duration;

    public final TimeInterpolator interpolator;
    public final float scale;

    public CircleRipple(float scale,
                        long duration,
                        TimeInterpolator interpolator,
                        int defaultsMask) {
        // 掩码位 2、4 分别表示使用默认时长、默认插值器
        if ((defaultsMask & 2) != 0) {
            duration = DEFAULT_DURATION;
        }
        if ((defaultsMask & 4) != 0) {
            interpolator = DEFAULT_INTERPOLATOR;
        }
        this.scale = scale;
        this.duration = duration;
        this.interpolator = interpolator;
    }

    @Override
    public long getDuration() {
        return duration;
    }

    @Override
    public TimeInterpolator getInterpolator() {
        return interpolator;
    }

    @Override
    public void draw(Canvas canvas,
                     PointF center,
                     float ratio,
                     Paint paint) {
        // With scale 100, a ratio of 0.5 draws a radius of 50 and a ratio of 1 draws a radius of
        // 100.
        float r = ratio * scale;
        canvas.drawCircle(center.x, center.y, r, paint);
    }
}
