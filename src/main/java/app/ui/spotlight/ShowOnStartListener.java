/*
 * When the show animation ends, starts the guide at target 0.
 */
package app.ui.spotlight;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

import app.ui.layout.GuideManager;

public final class ShowOnStartListener extends AnimatorListenerAdapter {
    public final SpotlightController owner;

    public ShowOnStartListener(SpotlightController owner) {
        super();
        this.owner = owner;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        // Index 0 begins the sequence; ClickHandler then moves on one index per click.
        owner.showTarget(0);
    }

    @Override
    public void onAnimationStart(Animator animation) {
        Highlight highlight = owner.highlight;
        if (highlight != null) {
            // The highlight is cast to StepListener when the show animation starts.
            Highlight listener = (GuideManager.Step.StepListener) highlight;
        }
    }
}
