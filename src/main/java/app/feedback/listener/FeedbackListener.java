package app.feedback.listener;

/**
 * Tap on an item of a feedback list, reporting its position and a type (0 for a plain tap).
 */
public interface FeedbackListener {
    void onUpdate(int position, int type);
}
