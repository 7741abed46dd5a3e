package com.lansosdk.videoeditor;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Stands in for LanSoEditor's VideoEditor (an ffmpeg wrapper): each execute call runs Debian's
 * ffmpeg on the host. Only the members the app calls.
 */
public class VideoEditor {
    public Process process;
    public boolean cancelled;

    /**
     * Copies the audio stream of a video into a new .m4a file; returns its path, or null.
     */
    public String executeGetAudioTrack(String srcMp4Path) {
        try {
            File out = File.createTempFile("audio_track", ".m4a");
            return run(Arrays.asList("-i", srcMp4Path, "-vn", "-acodec", "copy", out.getAbsolutePath()))
                    ? out.getAbsolutePath() : null;
        } catch (Exception e) {
            return null;
        }
    }

    public boolean run(List<String> args) throws Exception {
        List<String> command = new ArrayList<>(Arrays.asList("ffmpeg", "-y", "-loglevel", "error"));
        command.addAll(args);
        synchronized (this) {
            if (cancelled) {
                return false;
            }
            process = new ProcessBuilder(command).redirectErrorStream(true).start();
        }
        process.getInputStream().transferTo(java.io.OutputStream.nullOutputStream());
        return process.waitFor() == 0 && !cancelled;
    }

    public synchronized void cancel() {
        cancelled = true;
        if (process != null) {
            process.destroy();
        }
    }
}
