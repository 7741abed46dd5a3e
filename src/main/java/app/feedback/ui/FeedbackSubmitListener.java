/*
 * Receives the file path chosen through PicturePicker and hands it, with the activity, to
 * FeedbackActivity's static onPicturePicked.
 */
package app.feedback.ui;

import com.welnedor.feedbacklib.activity.FeedbackActivity;

import app.media.PicturePicker;

public class FeedbackSubmitListener implements PicturePicker.FileSelectCallback {
    public final FeedbackActivity activity;

    public FeedbackSubmitListener(FeedbackActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPicked(String filePath) {
        FeedbackActivity.onPicturePicked(activity, filePath);
    }
}
