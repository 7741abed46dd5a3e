/*
 * Draws a red 4 dp dot badge in a view's overlay; attachTo places it relative to the view's size
 * and detachFrom removes it.
 */
package app.badge;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ShapeDrawable;
import android.view.View;

import app.util.AppUtils;

/**
 * 点角标
 */
public class DotBadgeDrawable extends ShapeDrawable {

    public int cx, cy, radius;
    public Paint paint;

    public DotBadgeDrawable() {
        paint = getPaint();
        paint.setColor(Color.RED);
        radius = AppUtils.dp2pxInt(4f);
        int size = 2 * radius;
        setBounds(0, 0, size, size);
    }

    public void attachTo(View readCountView) {
        // Posted so the view has been laid out and getWidth/getHeight return real sizes; the dot
        // centre sits 38 dp in from the right edge and 6 dp above the vertical middle.
        readCountView.post(() -> {
            cx = readCountView.getWidth() - AppUtils.dp2pxInt(38f);
            cy = readCountView.getHeight() / 2 - AppUtils.dp2pxInt(6f);
            readCountView.getOverlay().add(this);
        });
    }

    public void detachFrom(View view) {
        view.getOverlay().remove(this);
    }

    @Override
    public void draw(Canvas canvas) {
        canvas.drawCircle(cx, cy, radius, paint);
    }
}
