/*
 * Closes the picture preview whenever its listener fires, whatever position or type is passed.
 */
package app.feedback.ui;

import com.welnedor.feedbacklib.activity.PreviewPictureActivity;

import app.feedback.listener.FeedbackListener;

public class PreviewCloseListener implements FeedbackListener {
    public final PreviewPictureActivity activity;

    public PreviewCloseListener(PreviewPictureActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onUpdate(int position, int type) {
        this.activity.finish();
    }
}
