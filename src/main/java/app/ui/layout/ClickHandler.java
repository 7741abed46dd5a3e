/*
 * Click listener for guide steps. It first tells the owner's spotlight to show the target after
 * currentIndex, then runs the optional callback.
 */
package app.ui.layout;

import android.view.View;

import app.ui.spotlight.Spotlight;

public class ClickHandler implements View.OnClickListener {
    public Spotlight spotlight;
    public Spotlight.Builder builder = new Spotlight.Builder();
    public Action callback;
    public GuideManager owner;

    @Override
    public void onClick(View v) {
        if (owner != null) {
            // Advancing happens before the callback, so the callback runs after the next target
            // has been requested.
            owner.spotlight.showTarget(owner.spotlight.currentIndex + 1);
        }
        if (callback != null) {
            callback.invoke();
        }
    }

}
