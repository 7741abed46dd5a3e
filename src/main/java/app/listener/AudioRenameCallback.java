/*
 * Applies the name from a rename dialog to one marker of the recording shown in the playback
 * activity. It saves the recording info, flags the segment as edited and refreshes that row.
 */
package app.listener;

import com.solvavan.superrecorder.activity.AudioPlayActivity;

import app.data.AppConfig;
import app.dialog.DialogCallback;

public class AudioRenameCallback implements DialogCallback {
    public final AudioPlayActivity activity;
    public final int position;

    public AudioRenameCallback(AudioPlayActivity activity, int position) {
        this.activity = activity;
        this.position = position;
    }

    @Override
    public void onPositive(Object res) {
        String name = (String) res;

        activity.recording.markers.get(position).setTitle(name);
        activity.recording.writeInfo();

        // Keyed by the activity's own position, not by the marker position.
        AppConfig.getInstance().markSegmentEdited(activity.position);
        activity.pointsAdapter.notifyItemChanged(position);
    }

    @Override
    public void onNegative() {

    }
}
