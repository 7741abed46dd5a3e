/*
 * Handles the cancel choice of the volume-change progress dialog by stopping whatever work is
 * active. The converter is flagged as cancelled and its decoder stopped. An unfinished save task
 * has its editor cancelled, then the task is interrupted. The positive choice does nothing.
 */
package app.listener;

import com.solvavan.superrecorder.activity.SetVolumeActivity;

import app.dialog.DialogCallback;

public class ConvertCancelCallback implements DialogCallback {
    public final SetVolumeActivity activity;

    public ConvertCancelCallback(SetVolumeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPositive(Object obj) {

    }

    @Override
    public void onNegative() {
        if (activity.converter != null) {
            activity.converter.cancelled = true;
            activity.converter.decoder.stop();
        }
        if (activity.saveTask != null && !activity.saveTask.isCancelled()) {
            SetVolumeActivity.SaveVolumeTask task = activity.saveTask;
            // The editor is cancelled before the task, so the edit in progress stops as well.
            if (task.editor != null) task.editor.cancel();
            task.cancel(true);
        }
    }
}
