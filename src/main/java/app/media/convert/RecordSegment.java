package app.media.convert;

import java.io.File;

/**
 * 录音分段信息
 */
public class RecordSegment {
    /**
     * The file holding this part of the recording.
     */
    public File file;       // 分段文件
    /**
     * Offset from the start of the whole recording, in milliseconds.
     */
    public long startOffset; // 开始时间，毫秒
    /**
     * Length of this part, in milliseconds.
     */
    public long duration;   // 时长，毫秒
}
