/*
 * Accumulates views by id across repeated calls, counting only views already laid out with a width
 * above 0. It notifies the listener once every requested id is present.
 */
package app.ui.layout;

import android.view.View;

import java.util.HashMap;

public class ViewCollector {
    public boolean done = false;
    public HashMap<Integer, View> views = new HashMap<>();

    public interface ViewsListener {
        void onViewsCollected(HashMap<Integer, View> views);
    }

    public final boolean collectViews(View view, ViewsListener viewsListener, int... viewIds) {
        if (view == null) return false;
        for (int viewId : viewIds) {
            // Ids found earlier are kept and skipped, so each retry only looks for the missing
            // ones.
            if (!views.containsKey(viewId)) {
                View v = view.findViewById(viewId);
                if (v != null && v.getWidth() > 0) {
                    views.put(viewId, v);
                }
            }
        }
        // Success compares the map size with the number of ids. Duplicate ids such as {a, a} give
        // size 1 against length 2, so this never succeeds.
        if (views.size() == viewIds.length) {
            done = false;
            viewsListener.onViewsCollected(views);
            return true;
        }
        return false;
    }

}
