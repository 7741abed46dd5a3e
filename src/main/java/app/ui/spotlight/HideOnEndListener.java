/*
 * When the hide animation ends, cleans up the spotlight view and detaches it from its container.
 */
package app.ui.spotlight;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

import app.ui.layout.Dismissible;
import app.ui.layout.GuideManager;

public final class HideOnEndListener extends AnimatorListenerAdapter {
    public final SpotlightController owner;

    public HideOnEndListener(SpotlightController owner) {
        super();
        this.owner = owner;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        // Cleanup runs before removal, while the view is still attached.
        owner.spotlightView.cleanup();
        owner.container.removeView(owner.spotlightView);
        Highlight highlight = owner.highlight;

        if (highlight != null) {
            // The current highlight is cast to StepListener to reach its target's dismissible
            // value.
            Dismissible dismissible = ((GuideManager.Step.StepListener) highlight).target.dismissible;
        }
    }
}
