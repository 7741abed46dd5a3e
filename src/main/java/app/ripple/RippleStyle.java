package app.ripple;

import android.animation.TimeInterpolator;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;

/**
 * Strategy for drawing one ripple frame; the animator supplies ratio through getInterpolator over
 * getDuration milliseconds.
 */
public interface RippleStyle {
    /**
     *  画气泡
     * @param center 圆心
     * @param ratio  渐变比例值
     * @param paint  画笔
     */
    void draw(Canvas canvas, PointF center, float ratio, Paint paint);

    /**
     * 动画时长
     */
    long getDuration();

    /**
     * 动画插值器
     */
    TimeInterpolator getInterpolator();
}
