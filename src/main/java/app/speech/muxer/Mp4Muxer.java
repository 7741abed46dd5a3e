/*
 * Wraps an Android MediaMuxer; open() creates it for an MPEG-4 file at audioPath and throws
 * IOException if that file cannot be opened for writing.
 */
package app.speech.muxer;

import android.media.MediaMuxer;

import java.io.IOException;

public class Mp4Muxer implements Muxer {
    public MediaMuxer muxer;

    public void open(String audioPath, int channelCount, int audioBitrate) throws IOException {
        muxer = new MediaMuxer(audioPath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
    }

}
