/*
 * Handles the cancel choice of the trim progress dialog: if a trim task exists and is not yet
 * cancelled, its editor is cancelled and the task interrupted. The positive choice does nothing.
 */
package app.listener;

import com.solvavan.superrecorder.activity.TrimAudioActivity;

import app.dialog.DialogCallback;

public class TrimCancelCallback implements DialogCallback {
    public final TrimAudioActivity activity;

    public TrimCancelCallback(TrimAudioActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPositive(Object obj) {

    }

    @Override
    public void onNegative() {
        if (activity.trimTask != null && !activity.trimTask.isCancelled()) {
            TrimAudioActivity.TrimTask task = activity.trimTask;
            if (task.editor != null) task.editor.cancel();
            task.cancel(true);
        }
    }
}
