package app.ui.layout;

import android.app.Activity;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;

import app.ui.spotlight.Highlight;
import app.ui.spotlight.Spotlight;
import app.ui.spotlight.SpotlightController;
import app.ui.spotlight.SpotlightView;

import java.util.ArrayList;

/**
 * A guide over an activity: its steps, each a ClickHandler with its spotlight target and overlay,
 * shown one after another by the SpotlightController; a click on a step's overlay moves on to the
 * next step, and after the last the guide goes away.
 */
public class GuideManager {
    public SpotlightController spotlight;

    public static class Builder {
        public final Activity activity;
        public ArrayList<ClickHandler> steps = new ArrayList<>();

        public Builder(Activity activity) {
            this.activity = activity;
        }

        /**
         * The controller dims the activity's whole window (its decor view) for 1000 ms fades.
         */
        public GuideManager build() {
            GuideManager guide = new GuideManager();
            // One spotlight per step, in the order the steps were added. Each step learns its
            // guide, so a click on its overlay can move the guide on.
            Spotlight[] targets = new Spotlight[steps.size()];
            for (int i = 0; i < targets.length; i++) {
                targets[i] = steps.get(i).spotlight;
                steps.get(i).owner = guide;
            }
            // Building already attaches the spotlight view to the decor view, covering the whole
            // window including the toolbar.
            guide.spotlight = new SpotlightController(new SpotlightView(activity, 0xB0000000), targets, 1000L,
                    new DecelerateInterpolator(2f), (ViewGroup) activity.getWindow().getDecorView());
            return guide;
        }
    }

    /**
     * A step as the controller's listener sees it (SpotlightController.highlight).
     */
    public static class Step {
        public Dismissible dismissible;

        public static class StepListener implements Highlight {
            public Step target;
        }
    }
}
