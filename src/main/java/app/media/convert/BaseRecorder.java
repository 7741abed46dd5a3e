/*
 * Drives a segmented recording whose capture and encoding are left to subclasses. startRecording
 * stores the settings, opens the first segment file and calls startCapture. beginSegment prepares
 * the encoder, resets the timers and starts a Handler ticker that reports progress every 20 ms and
 * splits off a new segment once the current file passes a fixed size. splitSegment and
 * stopRecording both release the encoder, and handleSegmentEnd then either starts the next segment
 * or hands the finished list to the callback.
 */
package app.media.convert;

import android.media.projection.MediaProjection;
import android.os.Handler;

import app.util.AppUtils;

import app.data.RecorderController;
import app.data.sign.RecognizerResultListener;
import app.common.BillingChecker;

import java.io.File;
import java.util.ArrayList;

/**
 * 基础录音类
 */
public abstract class BaseRecorder implements Recordable {
    public boolean recording;
    public boolean paused;
    /**
     * When non-zero, getElapsed returns this frozen value. stopRecording and splitSegment set it,
     * and beginSegment clears it.
     */
    public long pausedElapsed; // 录音时，停止/恢复录音时，记录录音经过时间
    public long pausedTotal; // 暂停总时长
    public long pauseStart; // 暂停开始时间
    public long startTimeMs;

    /**
     * Bytes written by completed segments, added to the current file size when reporting progress.
     */
    public long previousSize;
    /**
     * Milliseconds covered by completed segments. It is used as the next segment's startOffset and
     * is added in getTotalElapsed.
     */
    public long elapsedTotal;

    public String modelPath;
    public String language;
    public File currentFile;
    public RecordListener callback;
    public Handler handler;

    /**
     * Set when a stop is requested through endRecording or release; handleSegmentEnd then deletes
     * every segment file and reports an empty list.
     */
    public boolean stopping;
    // 缓存配置信息
    public int audioSource;
    public int sampleRate;
    public int bitRate;
    public int channelCount;
    public int encoderType;
    public boolean noiseSuppress;
    public boolean autoGain;
    public MediaProjection projection;
    /**
     * Chooses the branch in handleSegmentEnd: true after splitSegment to continue in a new file,
     * false after stopRecording or an error to finish.
     */
    public boolean segmentDone;
    public RecordingListener listener;

    public File outputDir;
    public String fileName;
    public String suffix;

    public ArrayList<RecordSegment> segments;
    public RecordSegment currentSegment;

    public Runnable ticker = new Runnable() {
        @Override
        public void run() {
            if (recording && !paused) {
                if (callback != null) {
                    callback.onProgress(getAmplitude(), getTotalElapsed(), previousSize + getFileSize());
                }

                // Start a new segment once the current file grows too large
                if (getFileSize() >= 4080218931L) {
                    // Posted so the split runs after this tick. splitSegment then removes the
                    // repost below, which ends the ticker for the old segment.
                    handler.post(() -> splitSegment());
                }
                handler.postDelayed(this, 20);
            }

        }
    };

    /**
     * Callbacks are dropped first, so stopping here delivers no onStopped. Each teardown step has
     * its own try, so capture and projection are still stopped even if stopping the recording
     * throws.
     */
    public void release() {
        callback = null;
        listener = null;
        if (segments != null) segments.clear();
        try {
            if (recording) {
                stopping = true;
                stopRecording();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            stopCapture();
            if (projection != null) {
                projection.stop();
                projection = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Stops like release but keeps callbacks, capture and projection in place.
     */
    public void endRecording() {
        try {
            if (recording) {
                stopping = true;
                stopRecording();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 启动
     */
    public File startRecording(int source, int rate, int br, int channels, int encoder,
                               File outDir, String name, String suf, boolean noiseSuppress, boolean autoGain,
                               String modelPath, String language, MediaProjection mp) {
        // Returns null when there is no directory or it cannot be created. Otherwise it returns
        // the first segment file, even if starting capture fails and is reported through onError.
        if (outDir == null) {
            return null;
        }
        if (!outDir.exists()) {
            boolean success = outDir.mkdirs();
            if (!success) {
                return null;
            }
        }
        outputDir = outDir;
        fileName = name;
        suffix = suf;
        previousSize = 0;
        elapsedTotal = 0;
        // The list must exist before addSegment appends to it; the first segment starts at offset
        // 0.
        segments = new ArrayList<>();
        addSegment(elapsedTotal, outDir, name, suf);
        segmentDone = false;
        stopping = false;

        this.audioSource = source;
        this.sampleRate = rate;
        this.bitRate = br;
        this.channelCount = channels;
        this.encoderType = encoder;
        this.noiseSuppress = noiseSuppress;
        this.autoGain = autoGain;
        this.modelPath = modelPath;
        this.language = language;
        projection = mp;
        restartCapture();
        return currentFile;
    }


    public final void addSegment(long offset, File outDir, String fileName, String suffix) {
        File file = new File(outDir, BillingChecker.concat(fileName, suffix));
        RecordSegment segment = new RecordSegment();
        segment.file = file;
        segment.startOffset = offset;
        segments.add(segment);
        currentFile = file;
        currentSegment = segment;
        // The listener receives the live list on the Handler, after this segment has already been
        // added to it.
        handler.post(() -> {
            if (listener != null) {
                ((RecorderController) listener).saveSegments(segments);
            }
        });
    }

    public abstract void startCapture(int source, int rate, int br, int channels, int encoder,
                                      boolean noiseSuppress, boolean autoGain, String modelPath,
                                      String language, MediaProjection mp) throws Exception;

    public abstract void stopCapture() throws Exception;

    public abstract void setConfig(RecognizerResultListener listener);

    public abstract boolean pauseCapture() throws Exception;

    public abstract void resumeCapture() throws Exception;

    public long getFileSize() {
        return currentFile == null ? 0 : currentFile.length();
    }

    public abstract void prepareEncoder() throws Exception;

    public abstract void releaseEncoder() throws Exception;

    public abstract short getAmplitude();

    public void onError(int what, String msg) {
        if(callback != null) callback.onError(what, msg);

        handler.removeCallbacks(ticker);

        try {
            stopCapture();

            if (projection != null) {
                projection.stop();
                projection = null;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        recording = false;
        paused = false;

        // The partial file of the failing segment is discarded.
        if (currentFile != null && currentFile.exists()) {
            AppUtils.deleteRecursively(currentFile);
        }
        if (segments == null) {
            return;
        }
        // With earlier segments present, the failed one is dropped and the rest go through
        // handleSegmentEnd as a finished recording; for example, three segments leave two. A
        // single segment leaves nothing to report.
        if (segments.size() > 1) {
            segments.remove(currentSegment);
            segmentDone = false;
            handleSegmentEnd();
        }
    }

    /**
     * Gives the current segment's elapsed time minus pauses. With start at 1000, now at 9000 and
     * 2000 ms paused, it gives 6000. While paused, pauseStart replaces now, so the value holds
     * still.
     */
    public final long getElapsed() {
        return pausedElapsed == 0 ? (paused ? pauseStart : System.currentTimeMillis()) - startTimeMs - pausedTotal : pausedElapsed;
    }

    public final long getTotalElapsed() {
        return getElapsed() + elapsedTotal;
    }

    public void pause() {
        try {
            if (pauseCapture()) {
                paused = true;
                handler.removeCallbacks(ticker);
                pauseStart = System.currentTimeMillis();
                if (callback != null) {
                    callback.onPaused();
                }
            }
        } catch (Exception e) {
            onError(2, e.getMessage());
        }
    }

    public void resume() {
        try {
            resumeCapture();
            paused = false;
            handler.post(ticker);
            // This guard keeps a resume without a recorded pause from adding anything to
            // pausedTotal.
            if (pauseStart != 0) {
                pausedTotal += (System.currentTimeMillis() - pauseStart);
                pauseStart = 0;
            }
            if (callback != null) {
                callback.onResumed();
            }
        } catch (Exception e) {
            onError(2, e.getMessage());
        }
    }

    public final void restartCapture() {
        try {
            startCapture(audioSource, sampleRate, bitRate, channelCount, encoderType, noiseSuppress, autoGain, modelPath, language, projection);
        } catch (Exception e) {
            onError(0, e.getMessage());
        }
    }

    /**
     * Timers reset per segment, so getElapsed measures only this segment and getTotalElapsed adds
     * the earlier ones through elapsedTotal.
     */
    public final boolean beginSegment() {
        try {
            this.prepareEncoder();
            pausedElapsed = 0;
            pauseStart = 0;
            pausedTotal = 0;
            startTimeMs = System.currentTimeMillis();

            recording = true;
            paused = false;
            handler.post(ticker);
            return true;
        } catch (Exception e) {
            onError(1, e.getMessage());
            return false;
        }
    }

    public BaseRecorder() {
        this.handler =  new Handler();
    }

    public void stopRecording() {
        try {
            // False makes the following handleSegmentEnd finish the recording instead of opening a
            // new segment.
            segmentDone = false;
            recording = false;
            handler.removeCallbacks(ticker);
            pausedElapsed = getElapsed();
            if (callback != null) {
                callback.onStopped();
            }
            releaseEncoder();
            paused = false;
        } catch (Exception e) {
            onError(2, e.getMessage());
        }
    }

    /**
     * Unlike stopRecording, this sends no onStopped; it releases the encoder so that
     * handleSegmentEnd can continue in a new file.
     */
    public void splitSegment() {
        segmentDone = true;
        try {
            recording = false;
            handler.removeCallbacks(ticker);
            pausedElapsed = getElapsed();
            releaseEncoder();
            paused = false;
        } catch (Exception e) {
            onError(2, e.getMessage());
        }
    }

    /**
     * Example after a split: a 60000 ms first segment makes elapsedTotal 60000. Since one segment
     * exists, the next file is named fileName_1 and starts at offset 60000.
     */
    public void handleSegmentEnd() {
        if (currentSegment != null) {
            currentSegment.duration = getElapsed();
        }
        if (segmentDone) {
            previousSize += getFileSize();
            if (currentSegment != null) {
                elapsedTotal += currentSegment.duration;
            }
            addSegment(elapsedTotal, outputDir, fileName + "_" + segments.size(), suffix);
            // Capture restarts with the stored settings before beginSegment prepares the encoder
            // and restarts the ticker.
            restartCapture();
            beginSegment();
        } else {
            // A requested stop discards the recording: every segment file is deleted and the
            // callback receives an empty list.
            if (stopping) {
                stopping = false;
                if (segments != null) {
                    for (RecordSegment segment : segments) {
                        if (segment.file != null && segment.file.exists()) {
                            AppUtils.deleteRecursively(segment.file);
                        }
                    }
                }
                segments.clear();
            }
            if (callback != null) {
                callback.onSegmentsReady(segments, startTimeMs);
            }
        }
    }

    /**
     * Has no methods; addSegment casts it to RecorderController to save the segments.
     */
    public interface RecordingListener {
    }
}
