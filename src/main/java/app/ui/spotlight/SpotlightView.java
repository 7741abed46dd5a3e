/*
 * Draws the spotlight layer. It fills itself with the background colour, draws the target's
 * effect, then clears the target's shape out of the fill so whatever lies behind shows through.
 * Two value animators drive the drawing: shapeAnimator opens or closes the shape between 0 and 1,
 * and effectAnimator loops once the shape has opened. Every frame of either animator invalidates
 * the view. startSpotlight and finishSpotlight fade the whole layer's alpha, and cleanup cancels
 * both animators before a new shape animation takes over.
 */
package app.ui.spotlight;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.TimeInterpolator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.view.View;
import android.widget.FrameLayout;

/**
 * The spotlight layer: a dimmed background with the current target's shape cut out of it (the
 * RippleStyle grows from 0 to 1) and its effect drawn around it (repeating), under the target's
 * overlay view.
 */
public class SpotlightView extends FrameLayout {
    public final Paint backgroundPaint = new Paint();
    public final Paint shapePaint = new Paint();
    public final Paint effectPaint = new Paint();
    /**
     * Shared by both animators, so each animation frame redraws the view.
     */
    public final ValueAnimator.AnimatorUpdateListener invalidator = animation -> invalidate();
    public ValueAnimator shapeAnimator;
    public ValueAnimator effectAnimator;
    public Spotlight target;

    public SpotlightView(Context context, int backgroundColor) {
        super(context);
        backgroundPaint.setColor(backgroundColor);
        // CLEAR erases pixels instead of painting them, which is how the shape cuts a hole in the
        // dim fill.
        shapePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        // A FrameLayout skips onDraw by default; this turns it back on.
        setWillNotDraw(false);
        // Drawing into an offscreen layer means CLEAR erases only this view's own pixels.
        setLayerType(View.LAYER_TYPE_HARDWARE, null);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawRect(0f, 0f, getWidth(), getHeight(), backgroundPaint);
        // The effect is drawn before the shape, so the clearing shape also erases any part of the
        // effect that falls inside it.
        if (target != null && effectAnimator != null) {
            target.effect.draw(canvas, target.anchor, (float) effectAnimator.getAnimatedValue(), effectPaint);
        }
        if (target != null && shapeAnimator != null) {
            target.shape.draw(canvas, target.anchor, (float) shapeAnimator.getAnimatedValue(), shapePaint);
        }
    }

    public void startSpotlight(long duration, TimeInterpolator interpolator, Animator.AnimatorListener listener) {
        ObjectAnimator animator = ObjectAnimator.ofFloat(this, "alpha", 0f, 1f);
        animator.setDuration(duration);
        animator.setInterpolator(interpolator);
        animator.addListener(listener);
        animator.start();
    }

    public void finishSpotlight(long duration, TimeInterpolator interpolator, Animator.AnimatorListener listener) {
        ObjectAnimator animator = ObjectAnimator.ofFloat(this, "alpha", 1f, 0f);
        animator.setDuration(duration);
        animator.setInterpolator(interpolator);
        animator.addListener(listener);
        animator.start();
    }

    /**
     * Shows the target's overlay and opens its shape, then repeats its effect.
     */
    public void startTarget(Spotlight target, Animator.AnimatorListener listener) {
        // Drops the previous target's overlay so only the current one is shown.
        removeAllViews();
        if (target.view != null) {
            addView(target.view, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        }
        this.target = target;
        shapeAnimator = ValueAnimator.ofFloat(0f, 1f);
        shapeAnimator.setDuration(target.shape.getDuration());
        shapeAnimator.setInterpolator(target.shape.getInterpolator());
        shapeAnimator.addUpdateListener(invalidator);
        if (listener != null) {
            // This listener goes only on the shape animator, so it hears when the shape has
            // finished opening.
            shapeAnimator.addListener(listener);
        }
        effectAnimator = ValueAnimator.ofFloat(0f, 1f);
        // The effect waits for the shape to open, then repeats until cleanup cancels it.
        effectAnimator.setStartDelay(target.shape.getDuration());
        effectAnimator.setDuration(target.effect.getDuration());
        effectAnimator.setInterpolator(target.effect.getInterpolator());
        effectAnimator.setRepeatMode(target.effect.getRepeatMode());
        effectAnimator.setRepeatCount(ValueAnimator.INFINITE);
        effectAnimator.addUpdateListener(invalidator);
        shapeAnimator.start();
        effectAnimator.start();
    }

    /**
     * Closes the current target's shape from where it is; the listener hears the end.
     */
    public void finishTarget(Animator.AnimatorListener listener) {
        // With no started target there is nothing to close, and the listener is not called.
        if (target == null || shapeAnimator == null) {
            return;
        }
        // Starting from the current value lets a shape that is still opening close smoothly, for
        // example from 0.4 back to 0.
        float from = (float) shapeAnimator.getAnimatedValue();
        // Listeners are removed before cancelling, so the old animators' listeners do not fire on
        // cancel and the effect loop stops.
        cleanup();
        shapeAnimator = ValueAnimator.ofFloat(from, 0f);
        shapeAnimator.setDuration(target.shape.getDuration());
        shapeAnimator.setInterpolator(target.shape.getInterpolator());
        shapeAnimator.addUpdateListener(invalidator);
        shapeAnimator.addListener(listener);
        shapeAnimator.start();
    }

    public void cleanup() {
        for (ValueAnimator animator : new ValueAnimator[]{shapeAnimator, effectAnimator}) {
            if (animator != null) {
                animator.removeAllListeners();
                animator.removeAllUpdateListeners();
                animator.cancel();
            }
        }
        shapeAnimator = null;
        effectAnimator = null;
    }
}
