/*
 * Adds a picture chosen with PicturePicker to the open thread: the path becomes a File, the list's
 * appender builds an image entry from it, and addItem adds that entry to the activity's controller
 * list.
 */
package app.feedback.ui;

import com.welnedor.feedbacklib.activity.MessageActivity;

import java.io.File;

import app.feedback.client.FeedbackThreadList;
import app.media.PicturePicker;

public class MessageFileSelectListener implements PicturePicker.FileSelectCallback {
    public final MessageActivity activity;

    public MessageFileSelectListener(MessageActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPicked(String filePath) {
        FeedbackThreadList list = this.activity.controller;
        File file = new File(filePath);
        // initAppender() runs before the entry is built and added, as addItem expects.
        list.initAppender();
        list.addItem(list.appender.appendImage(file));
    }
}
