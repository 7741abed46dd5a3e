package com.lansosdk.videoeditor;

import android.os.Handler;
import android.os.Looper;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the LanSoEditor SDK's VideoEditor (an ffmpeg wrapper with native code, not
 * served): the members the app calls, each running Debian's ffmpeg program. Like the SDK, each
 * execute call blocks until ffmpeg ends and returns the output path, or null on failure (the
 * partial output is deleted); progress goes to the listener on the main thread. ffmpeg picks
 * the output's codec from its file name.
 */
public class VideoEditor {
    private static final Pattern DURATION = Pattern.compile("Duration: (\\d+):(\\d+):(\\d+\\.\\d+)");
    private static final Pattern OUT_TIME = Pattern.compile("out_time_us=(\\d+)");

    private onVideoEditorProgressListener listener;
    private volatile Process process;
    private volatile boolean cancelled;

    public void setOnProgessListener(onVideoEditorProgressListener listener) {
        this.listener = listener;
    }

    /** Cuts durationS seconds from startS on. */
    public String executeCutAudio(String srcPath, String dstPath, float startS, float durationS) {
        return run(dstPath, durationS, "-ss", String.valueOf(startS), "-i", srcPath,
                "-t", String.valueOf(durationS), "-vn");
    }

    /**
     * Scales the samples by volume (1 keeps them); flag (true at the app's one call) changes
     * nothing here.
     */
    public String executeSetVolume(String srcPath, String dstPath, float volume, boolean flag) {
        return run(dstPath, 0, "-i", srcPath, "-vn", "-af", "volume=" + volume);
    }

    /** Copies the readable frames of a file whose recording was cut off into a whole file. */
    public String executeRecovery(String srcPath, String dstPath) {
        return run(dstPath, 0, "-err_detect", "ignore_err", "-i", srcPath, "-vn", "-c:a", "copy");
    }

    /** Joins the files named in listFile ("file path" lines, ffmpeg's concat list). */
    public String executeMergeAudio(File listFile, String dstPath) {
        return run(dstPath, 0, "-f", "concat", "-safe", "0", "-i", listFile.getAbsolutePath(),
                "-c", "copy");
    }

    /** Writes 16 kHz mono 16-bit PCM, bare samples without a header. */
    public String executeToWAV16000(String srcPath, String dstPath) {
        return run(dstPath, 0, "-i", srcPath, "-vn", "-f", "s16le", "-acodec", "pcm_s16le",
                "-ac", "1", "-ar", "16000");
    }

    /** Copies the audio stream of a video into a new .m4a file; returns its path, or null. */
    public String executeGetAudioTrack(String srcMp4Path) {
        try {
            File out = File.createTempFile("audio_track", ".m4a");
            return run(out.getAbsolutePath(), 0, "-i", srcMp4Path, "-vn", "-acodec", "copy");
        } catch (IOException e) {
            return null;
        }
    }

    /** Stops a running execute call, which then returns null. */
    public void cancel() {
        cancelled = true;
        Process p = process;
        if (p != null) p.destroy();
    }

    private String run(String dstPath, float durationS, String... args) {
        List<String> cmd = new ArrayList<>(Arrays.asList("ffmpeg", "-hide_banner", "-nostdin", "-y",
                "-progress", "pipe:1", "-nostats"));
        cmd.addAll(Arrays.asList(args));
        // No metadata and no encoder tag: a WAV output keeps the plain 44-byte header.
        cmd.addAll(Arrays.asList("-map_metadata", "-1", "-fflags", "+bitexact", "-flags:a", "+bitexact"));
        cmd.add(dstPath);
        boolean ok = false;
        try {
            if (!cancelled) {
                process = new ProcessBuilder(cmd).redirectErrorStream(true).start();
                readProgress(process, durationS);
                ok = process.waitFor() == 0 && !cancelled;
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            process.destroy();
            Thread.currentThread().interrupt();
        }
        process = null;
        if (!ok) new File(dstPath).delete();
        return ok ? dstPath : null;
    }

    private void readProgress(Process p, float durationS) throws IOException {
        double totalUs = durationS * 1e6;
        BufferedReader reader = new BufferedReader(new InputStreamReader(p.getInputStream()));
        for (String line; (line = reader.readLine()) != null; ) {
            Matcher m = DURATION.matcher(line);
            if (totalUs <= 0 && m.find()) {
                totalUs = (Integer.parseInt(m.group(1)) * 3600 + Integer.parseInt(m.group(2)) * 60
                        + Double.parseDouble(m.group(3))) * 1e6;
            }
            m = OUT_TIME.matcher(line);
            if (m.find() && totalUs > 0 && listener != null) {
                int percent = (int) Math.min(100, Long.parseLong(m.group(1)) * 100 / totalUs);
                new Handler(Looper.getMainLooper()).post(() -> listener.onProgress(this, percent));
            }
        }
    }
}
