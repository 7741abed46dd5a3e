/*
 * Draws a ripple as a rounded rectangle centred on a point; it grows with the animation ratio up
 * to the given width and height, and its corner radius stays fixed. Duration and interpolator are
 * always the 500 ms decelerating defaults.
 */
package app.ripple;

import android.animation.TimeInterpolator;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.view.animation.DecelerateInterpolator;

import java.util.concurrent.TimeUnit;

public final class RoundRectRipple implements RippleStyle {
    public static final long DEFAULT_DURATION = TimeUnit.MILLISECONDS.toMillis(500);
    public static final DecelerateInterpolator DEFAULT_INTERPOLATOR = new DecelerateInterpolator(2);
    public final long duration;
    public final float width;
    public final float height;
    public final float cornerRadius;
    public final TimeInterpolator interpolator;

    /**
     * 构造方法
     *
     * @param height       高
     * @param width        宽
     * @param cornerRadius 圆角半径
     */
    public RoundRectRipple(float height, float width, float cornerRadius) {
        // The constructor takes height before width, so callers must pass them in that order.
        this.height = height;
        this.width = width;
        this.cornerRadius = cornerRadius;
        this.duration = DEFAULT_DURATION;
        this.interpolator = DEFAULT_INTERPOLATOR;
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
        // Half sizes scale with the ratio: width 200, height 80 and ratio 0.5 give a 100 by 40
        // rectangle centred on the point.
        final float halfWidth = width / 2 * ratio;
        final float halfHeight = height / 2 * ratio;
        final RectF rectF = new RectF(center.x - halfWidth, center.y - halfHeight, center.x + halfWidth, center.y + halfHeight);

        // The corner radius does not scale with the ratio, so corners look larger relative to the
        // shape early in the animation.
        canvas.drawRoundRect(rectF, cornerRadius, cornerRadius, paint);
    }
}
