/*
 * Receives a recorder's stop, error, pause and resume events, its finished segment files, and
 * periodic amplitude, total duration and byte-size progress.
 */
package app.media.convert;

import java.util.List;

/**
 * 录音机回调
 */
public interface RecordListener {
    void onStopped();
    void onError(int what, String msg);
    void onPaused();
    void onResumed();
    /**
     * 回调分段文件，一般是一个文件
     * @param startTime 开始时间
     */
    void onSegmentsReady(List<RecordSegment> segments, long startTime);

    void onProgress(short maxAmp, long duration, long fileSize);
}
