/*
 * Contract for a spotlight animation. It supplies duration, repeat mode and interpolator, and draw
 * renders one frame for a given progress value.
 */
package app.ui.spotlight.effect;

import android.animation.TimeInterpolator;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;

public interface Effect {
    long getDuration();

    int getRepeatMode();

    TimeInterpolator getInterpolator();

    void draw(Canvas canvas, PointF point, float progress, Paint paint);
}
