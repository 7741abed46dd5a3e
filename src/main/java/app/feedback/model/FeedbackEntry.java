/*
 * One message in a feedback thread: its text or image reference, its time in milliseconds, a type
 * value and its kind.
 */
package app.feedback.model;

public class FeedbackEntry {
    public String content;
    public long time;
    public int type;
    // 16: 文字, 32: 图片
    public int kind;

    public FeedbackEntry(String content, long time, int type, int kind) {
        this.content = content;
        this.time = time;
        this.type = type;
        this.kind = kind;
    }

    public int getKind() {
        return kind;
    }
}
