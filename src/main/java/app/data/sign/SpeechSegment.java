/*
 * Holds one piece of recognized text with its start and end times and a final flag. It travels
 * between components either as a Parcel or as a one-line "start,end:text" string. serialize writes
 * that string and parse reads it back. The Parcel constructor reads the fields in the same order
 * writeToParcel writes them.
 */
package app.data.sign;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

public class SpeechSegment implements Parcelable {
    
    public boolean isFinished;
    public String text;
    public int startTime;
    public int endTime;

    public SpeechSegment() {
    }

    /**
     * The field order must match writeToParcel exactly; if either side changes its order, every
     * value after the change is read wrongly.
     */
    public SpeechSegment(Parcel in) {
        isFinished = in.readByte() != 0;
        text = in.readString();
        startTime = in.readInt();
        endTime = in.readInt();
    }

    // Parses the "start,end:text" form written by serialize().
    public static SpeechSegment parse(String line) {
        if (TextUtils.isEmpty(line)) {
            return null;
        }
        int index = line.indexOf(":");
        // Rejects a line with no colon or one that ends at the colon, so parsed text is never
        // empty; "100,900:" returns null, and "0,500:hi" gives 0 to 500 with text "hi".
        if (index == -1 || index == line.length() - 1) {
            return null;
        }

        // Only the first colon splits the line, so the text may contain colons: "0,500:a:b" gives
        // text "a:b".
        String[] timeInfo = line.substring(0, index).split(",");
        if (timeInfo.length != 2) {
            return null;
        }

        try {
            int start = Integer.parseInt(timeInfo[0]);
            int end = Integer.parseInt(timeInfo[1]);
            SpeechSegment result = new SpeechSegment();
            // Parsed segments are always final, because the text form stores no flag.
            result.isFinished = true;
            result.text = line.substring(index + 1);
            result.startTime = start;
            result.endTime = end;
            return result;
        } catch (Exception e) {
            return null;
        }
    }

    public String serialize() {
        return startTime + "," + endTime + ":" + text;
    }

    /**
     * A null source clears the text and times but leaves isFinished unchanged.
     */
    public void copyFrom(SpeechSegment other) {
        if (other == null) {
            text = "";
            startTime = 0;
            endTime = 0;
        } else {
            isFinished = other.isFinished;
            text = other.text;
            startTime = other.startTime;
            endTime = other.endTime;
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByte((byte) (isFinished ? 1 : 0));
        dest.writeString(text);
        dest.writeInt(startTime);
        dest.writeInt(endTime);
    }

    public static final Parcelable.Creator<SpeechSegment> CREATOR = new Parcelable.Creator<SpeechSegment>() {
        @Override
        public SpeechSegment createFromParcel(Parcel source) {
            return new SpeechSegment(source);
        }

        @Override
        public SpeechSegment[] newArray(int size) {
            return new SpeechSegment[size];
        }
    };
}
