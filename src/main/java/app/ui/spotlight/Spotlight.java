/*
 * Immutable description of one spotlight target: an anchor point, a ripple shape, an effect and an
 * overlay view. The nested Builder starts from shared default instances and its setters return the
 * builder for chaining.
 */
package app.ui.spotlight;

import android.graphics.PointF;
import android.view.View;

import app.ripple.CircleRipple;
import app.ripple.RippleStyle;
import app.ui.spotlight.effect.Effect;
import app.ui.spotlight.effect.TimedEffect;

public final class Spotlight {
    public final PointF anchor;
    public final RippleStyle shape;
    public final Effect effect;
    public final View view;

    public Spotlight(PointF anchor, RippleStyle shape, Effect effect, View view) {
        this.anchor = anchor;
        this.shape = shape;
        this.effect = effect;
        this.view = view;
    }

    public static final class Builder {
        /**
         * Shared by every builder until setAnchor replaces it.
         */
        public static final PointF DEFAULT_ANCHOR = new PointF(0f, 0f);
        public static final CircleRipple DEFAULT_SHAPE = new CircleRipple(100f, 0L, null, 6);
        /**
         * Mask 7 sets all three bits, so this default has duration 0 ms, a LinearInterpolator and
         * REVERSE repeat mode.
         */
        public static final TimedEffect DEFAULT_EFFECT = new TimedEffect(0L, null, 0, 7);

        public PointF anchor = DEFAULT_ANCHOR;

        public RippleStyle shape = DEFAULT_SHAPE;

        public Effect effect = DEFAULT_EFFECT;

        /**
         * Null until setOverlay is called.
         */
        public View overlay;

        public final Builder setAnchor(float x, float y) {
            // A new PointF is allocated, so the shared default anchor is left unchanged.
            this.anchor = new PointF(x, y);
            return this;
        }


        public final Builder setOverlay(View view) {
            this.overlay = view;
            return this;
        }

        public final Builder setEffect(Effect effect) {
            this.effect = effect;
            return this;
        }


    }


    public final void release() {
    }

}
