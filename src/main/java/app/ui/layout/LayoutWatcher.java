/*
 * Retries view collection on every global layout pass until ViewCollector reports that every
 * requested id was found with a non-zero width.
 */
package app.ui.layout;

import android.view.View;
import android.view.ViewTreeObserver;

public class LayoutWatcher implements ViewTreeObserver.OnGlobalLayoutListener {
    public final ViewCollector finder;
    public final View view;
    public final ViewCollector.ViewsListener callback;
    public final int[] viewIds;

    public LayoutWatcher(ViewCollector finder, View view, ViewCollector.ViewsListener callback, int[] viewIds) {
        this.finder = finder;
        this.view = view;
        this.callback = callback;
        this.viewIds = viewIds;
    }

    @Override
    public void onGlobalLayout() {
        if (finder.collectViews(view, callback, viewIds)) {
            // Unregistering after success stops later layout passes from calling onViewsCollected
            // again.
            view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        }
    }
}
