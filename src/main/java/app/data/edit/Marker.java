/*
 * Parcelable time marker with a position in milliseconds and an optional title.
 */
package app.data.edit;

import android.os.Parcel;
import android.os.Parcelable;

public class Marker implements Parcelable {

    public long timeMs;
    public String title;

    public Marker(long timeMs, String title) {
        this.timeMs = timeMs;
        this.title = title;
    }

    /**
     * Reads fields in the same order writeToParcel writes them, the long first and then the
     * string; changing one order requires changing the other.
     */
    public Marker(Parcel in) {
        timeMs = in.readLong();
        title = in.readString();
    }

    public static final Creator<Marker> CREATOR = new Creator<Marker>() {
        @Override
        public Marker createFromParcel(Parcel in) {
            return new Marker(in);
        }

        @Override
        public Marker[] newArray(int size) {
            return new Marker[size];
        }
    };

    public String getTitle() {
        // A null title is shown as an empty string, while the stored field stays null.
        return title == null ? "" : title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(timeMs);
        dest.writeString(title);
    }
}
