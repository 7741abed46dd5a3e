/*
 * Applies the name from a marker rename dialog in the recorder activity: the manager renames the
 * marker at the stored position, and that row is refreshed. Cancelling changes nothing.
 */
package app.listener;

import com.solvavan.superrecorder.activity.RecorderActivity;

import app.dialog.DialogCallback;

public class NameEditCallback implements DialogCallback {
    public final RecorderActivity activity;
    public final int position;

    public NameEditCallback(RecorderActivity activity, int position) {
        this.activity = activity;
        this.position = position;
    }

    @Override
    public void onPositive(Object obj) {
        String name = (String) obj;
        activity.recorderManager.renameMarker(position, name);
        activity.pointsAdapter.notifyItemChanged(position);
    }

    @Override
    public void onNegative() {

    }
}
