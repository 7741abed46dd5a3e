package app.data;

import app.dialog.DialogCallback;

/**
 * Cancel button of the recovery dialog: stops the editor and then the recovery task.
 */
public class CancelCallback implements DialogCallback {
    public final RecordingSaver saver;

    public CancelCallback(RecordingSaver saver) {
        this.saver = saver;
    }

    @Override
    public void onPositive(Object obj) {

    }

    @Override
    public void onNegative() {
        RecordingSaver.RecoverTask task = saver.recoverTask;
        if (task != null && !task.isCancelled()) {
            // The editor stops before the task; cancel(true) also interrupts the task's thread if
            // it is running.
            if (task.editor != null) task.editor.cancel();
            task.cancel(true);
        }
    }
}
