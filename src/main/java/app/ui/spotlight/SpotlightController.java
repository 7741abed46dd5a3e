package app.ui.spotlight;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.TimeInterpolator;
import android.view.ViewGroup;

/**
 * Runs the spotlight over a container: fades the dimmed layer in (startSpotlight, with
 * ShowOnStartListener, which shows the first target), moves from target to target with
 * showTarget, and after the last target fades the layer out and removes it (HideOnEndListener).
 */
public class SpotlightController {
    public final SpotlightView spotlightView;
    public final Spotlight[] targets;
    public final long duration;
    public final TimeInterpolator interpolator;
    public final ViewGroup container;
    public Highlight highlight;
    /**
     * -1 until the first target has been shown.
     */
    public int currentIndex = -1;

    public SpotlightController(SpotlightView spotlightView, Spotlight[] targets, long duration,
                               TimeInterpolator interpolator, ViewGroup container) {
        this.spotlightView = spotlightView;
        this.targets = targets;
        this.duration = duration;
        this.interpolator = interpolator;
        this.container = container;
        // Attached at construction, full size, above the container's existing children.
        container.addView(spotlightView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    /**
     * Closes the current target, then opens the one at index, or ends the spotlight when index is
     * past the last.
     */
    public void showTarget(int index) {
        // The first call opens the target at once, since there is nothing to close; index must lie
        // within targets.
        if (currentIndex == -1) {
            currentIndex = index;
            spotlightView.startTarget(targets[index], null);
            return;
        }
        // Later calls wait until the current shape has closed. Then the next target opens, or, for
        // an index past the last, the layer fades out and is removed.
        spotlightView.finishTarget(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (index < targets.length) {
                    currentIndex = index;
                    spotlightView.startTarget(targets[index], null);
                } else {
                    spotlightView.finishSpotlight(duration, interpolator, new HideOnEndListener(SpotlightController.this));
                }
            }
        });
    }
}
