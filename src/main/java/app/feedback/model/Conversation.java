/*
 * Carries one feedback thread's summary between Android components as a Parcelable. writeToParcel
 * writes the four fields as string, string, long, int, and the Parcel constructor, reached through
 * CREATOR, reads them back in that same order.
 */
package app.feedback.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Summary of one feedback thread: id, last message preview, last update time in ms and category.
 */
public class Conversation implements Parcelable {
    public String feedId;
    public String content;
    public long time;
    public int category;

    public Conversation(String feedId, String content, long time, int category) {
        this.feedId = feedId;
        this.content = content;
        this.time = time;
        this.category = category;
    }

    /**
     * Reads must follow writeToParcel's order exactly; swapping two reads would shift every later
     * value.
     */
    protected Conversation(Parcel in) {
        feedId = in.readString();
        content = in.readString();
        time = in.readLong();
        category = in.readInt();
    }

    /**
     * Android looks this static field up by name to rebuild instances and arrays when unparceling.
     */
    public static final Creator<Conversation> CREATOR = new Creator<Conversation>() {
        @Override
        public Conversation createFromParcel(Parcel in) {
            return new Conversation(in);
        }

        @Override
        public Conversation[] newArray(int size) {
            return new Conversation[size];
        }
    };

    public String getFeedId() {
        return feedId;
    }

    public int getCategory() {
        return category;
    }

    public long getTime() {
        return time;
    }

    @Override
    public int describeContents() {
        // Zero because no file descriptors are written.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(feedId);
        dest.writeString(content);
        dest.writeLong(time);
        dest.writeInt(category);
    }
}
