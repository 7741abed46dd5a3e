/*
 * Wraps an Audio entry together with its markers and transcript lines. It loads them from disk, or
 * creates a new entry and writes them out. Markers come from a comma list of times (info version
 * 1) or from a parcel file whose path is stored in the info field (version 2). Both marker and
 * transcript writes run on background threads, while the Audio fields are updated right away.
 */
package app.data.edit;

import android.text.TextUtils;

import app.util.AppUtils;

import com.jkeasyvoice.recorder.R;
import com.solvavan.superrecorder.dao.data.Audio;

import app.data.sign.SpeechSegment;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public class RecordingItem {

    public Audio audio;
    public ArrayList<Marker> markers;
    public ArrayList<SpeechSegment> subtitles;
    public String label;
    public String title;
    /**
     * Counter behind incrementMarkCount, stored in the marker file; it is not recomputed from
     * markers.size().
     */
    public int markCount;
    public long cachedSize;

    public RecordingItem(Audio audio) {
        this.audio = audio;
        String info = audio.getInfo();
        markers = new ArrayList<>();
        if (info != null) {
            if (audio.getInfoVersion() == 1) {
                // Version 1 holds plain times, so "1200,5300" gives markers titled with the title
                // string plus "1" and "2", and markCount 2.
                String[] times = info.split(",");
                try {
                    for (String time : times) {
                        markers.add(new Marker(Long.parseLong(time), AppUtils.getStringRes(R.string.title)+(markers.size()+1)));
                    }
                    markCount = markers.size();
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            } else {
                try {
                    int[] header = new int[2];
                    markers.addAll(AppUtils.readParcelList(new File(info), header));
                    // The marker file's second header value is the saved mark count.
                    markCount = header[1];
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        subtitles = new ArrayList<>();
        // Transcript lines come from the audio's text path.
        subtitles.addAll(AppUtils.readLines(audio.getTextPath()));
    }

    public RecordingItem(String path, long duration, int fromFlag,
                         long createTime, ArrayList<Marker> markers,
                         ArrayList<SpeechSegment> subtitles, int markCount) {
        audio = new Audio();
        audio.setPath(path);
        audio.setDuration(duration);
        audio.setFromFlag(fromFlag);
        audio.setCreateTime(createTime);
        this.markers = new ArrayList<>();
        if (markers != null) this.markers.addAll(markers);
        this.subtitles = new ArrayList<>();
        if (subtitles != null) this.subtitles.addAll(subtitles);
        // New entries start at version 2 because writeInfo stores markers as a parcel file.
        audio.setInfoVersion(2);
        this.markCount = markCount;
        writeInfo();
        writeTextFile();
    }

    public boolean deleteFiles() {
        String path = audio.getPath();
        File file = new File(path);
        // Fails only when the audio file exists and cannot be deleted; the marker and text files
        // are then left in place. A missing audio file counts as success.
        if (file.exists() && !file.delete()) {
            return false;
        }
        path = audio.getInfo();
        if (!TextUtils.isEmpty(path)) {
            file = new File(path);
            AppUtils.deleteRecursively(file);
        }
        path = audio.getTextPath();
        if (!TextUtils.isEmpty(path)) {
            file = new File(path);
            AppUtils.deleteRecursively(file);
        }
        return true;
    }

    public void writeInfo() {
        // With no markers the counter restarts, so new titles number from 1 again.
        if (markers.size() == 0) {
            markCount = 0;
        }
        String path = audio.getPath();
        File file = AppUtils.getPointsFile(new File(path));
        if (file != null) {
            // The info path is set before the background write finishes, so readers may briefly
            // see an incomplete file.
            audio.setInfo(file.getAbsolutePath());
            new FileWriteThread(this, file).start();
        }
        if (audio.getInfoVersion() == 1) {
            // Once written as a parcel file, the info can no longer be parsed as a version 1 list.
            audio.setInfoVersion(2);
        }
    }

    public long getDuration() {
        return audio.getDuration();
    }

    public String getTitle() {
        if (title == null) {
            // Cached on first use, so a later path change does not update the title.
            title = AppUtils.getBaseName(getPath());
        }
        return title;
    }

    /**
     * Whether a segment of the transcript contains the query, which must already be lowercase.
     */
    public boolean hasText(String query) {
        for (SpeechSegment segment : subtitles) {
            if (segment.text != null && segment.text.toLowerCase().contains(query)) {
                return true;
            }
        }
        return false;
    }

    public String getPath() {
        return audio.getPath();
    }

    public long getSize() {
        // A size of 0 counts as not cached, so an empty or missing file is measured again on every
        // call.
        if (cachedSize == 0) {
            cachedSize = new File(getPath()).length();
        }
        return cachedSize;
    }

    public String getTags() {
        return audio.getTags();
    }

    public boolean isLocked() {
        // State 1 means locked; every other value means unlocked.
        return audio.getState() == 1;
    }

    public int incrementMarkCount() {
        return ++markCount;
    }

    public void writeTextFile() {
        String textPath = audio.getTextPath();
        File f;
        // If the text path is empty, it is derived from the audio file and saved on the Audio
        // entry.
        if (TextUtils.isEmpty(textPath)) {
            f = AppUtils.getTextFile(new File(audio.getPath()));
        } else {
            f = new File(textPath);
        }
        if (f != null) {
            audio.setTextPath(f.getAbsolutePath());
            final File textFile = f;
            Thread t = new Thread() {
                @Override
                public void run() {
                    try {
                        AppUtils.writeLines(subtitles, textFile, false);
                    } catch (Exception e) {
                        // On any write failure the file is removed rather than left half written.
                        AppUtils.deleteRecursively(textFile);
                    }
                }
            };
            t.start();
        }
    }
}
