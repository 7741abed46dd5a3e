package app.feedback.listener;

/**
 * Callback for feedback updates, reporting a category and a count for it.
 */
public interface FeedbackListener {
    void onUpdate(int category, int count);
}
