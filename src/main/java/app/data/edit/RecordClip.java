/*
 * Plain holder for a clip's kind, duration, timestamp and list of int ranges. Of the constructor
 * arguments, only those four are kept.
 */
package app.data.edit;

import java.util.ArrayList;

public class RecordClip {
    public int kind = 0;
    public int duration;
    public long timestamp;
    public ArrayList<Range> ranges;

    public RecordClip(int kind, String path, int duration, int itemId,
                      long timestamp, ArrayList<Range> ranges) {
        this.kind = kind;
        this.duration = duration;
        this.timestamp = timestamp;
        this.ranges = ranges;
    }

    public int getDuration() {
        return duration;
    }
}
