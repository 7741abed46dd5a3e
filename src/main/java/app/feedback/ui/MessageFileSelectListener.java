package app.feedback.ui;

import com.welnedor.feedbacklib.activity.MessageActivity;

import java.io.File;

import app.feedback.client.FeedbackThreadList;
import app.feedback.picker.PicturePicker;

/**
 * Sends a picked picture file into the current thread as a new message.
 */
public class MessageFileSelectListener implements PicturePicker.FileSelectCallback {
    public final MessageActivity activity;

    public MessageFileSelectListener(MessageActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSelected(String filePath) {
        FeedbackThreadList list = this.activity.controller;
        File file = new File(filePath);
        // prepareSend() runs before the entry is built and sent, matching the order send expects.
        list.prepareSend();
        list.send(list.entryFactory.create(file));
    }
}
