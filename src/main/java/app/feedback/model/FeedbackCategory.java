/*
 * Plain holder that pairs a numeric category id with its display text.
 */
package app.feedback.model;

public class FeedbackCategory {
    public int id;
    public String text;
}
