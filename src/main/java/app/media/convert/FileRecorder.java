/*
 * Records audio straight to a file with the platform MediaRecorder, and keeps pause and resume
 * working on systems without MediaRecorder.pause. From API 24 the recorder writes one file and is
 * paused in place. Before that, each pause closes a temporary segment file and each resume opens a
 * new one, and releaseEncoder merges the listed segments into currentFile on a background
 * MergeTask. Calls run as startCapture, prepareEncoder, any pause/resume pairs, then
 * releaseEncoder, which ends the segment once the output exists. segmentPaths, segmentFile and
 * finishedSegmentsSize carry segment state between these calls and feed getFileSize.
 */
package app.media.convert;

import android.media.MediaRecorder;
import android.media.projection.MediaProjection;
import android.os.AsyncTask;
import android.os.Build;

import app.util.AppUtils;

import com.lansosdk.videoeditor.VideoEditor;

import app.data.sign.RecognizerResultListener;

import java.io.File;
import java.util.ArrayList;

public class FileRecorder extends BaseRecorder {
    /**
     * Created lazily by startCapture and set back to null by stopCapture, which is what
     * getAmplitude checks.
     */
    public MediaRecorder recorder;
    // 录制的分段文件列表
    public ArrayList<String> segmentPaths = new ArrayList<>();
    // 当前录制的分段文件
    public File segmentFile;
    // 之前分段文件的总长度
    public long finishedSegmentsSize;

    /**
     * Speech recognition is not offered by this recorder, so the listener is ignored and no
     * results or stop callbacks are delivered.
     */
    @Override
    public void setConfig(RecognizerResultListener listener) {
        // not support
    }

    @Override
    public void startCapture(int audioSource, int sampleRate, int bitRate,
            int channelCount, int outputFormat, boolean noiseSuppress,
            boolean autoGain, String modelPath, String language, MediaProjection projection)
            throws Exception {
        // An existing recorder is reused, but the segment list restarts on every call, so paths
        // from an earlier session never reach the merge.
        if (recorder == null) {
            recorder = new MediaRecorder();
        }
        segmentPaths.clear();
        // Before API 24, recording goes into a temporary file that becomes the first segment. If
        // no temp file can be had, it goes straight into currentFile as a single segment.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            // API 24以下没有MediaRecorder.pause(),分段录制后合并
            File tempFile = AppUtils.getTempFile(
                    AppUtils.getExtension(currentFile.getName()));
            if (tempFile != null) {
                segmentFile = tempFile;
                finishedSegmentsSize = 0;
            } else {
                segmentFile = currentFile;
            }
        } else {
            segmentFile = currentFile;
        }
        // Only the first segment is listed here; later ones are added by resumeCapture.
        segmentPaths.add(segmentFile.getAbsolutePath());
        configureRecorder(segmentFile);
    }

    /**
     * Brings a new or reset MediaRecorder to the prepared state, writing to the given file with
     * the settings held in this recorder's fields. The setters run in the order MediaRecorder
     * requires: source before output format, format before encoder and output file, and prepare
     * last. Start is left to prepareEncoder or resumeCapture.
     */
    public final void configureRecorder(File file) throws Exception {
        recorder.setAudioSource(audioSource);
        recorder.setOutputFormat(MediaRecorder.OutputFormat.DEFAULT);
        recorder.setAudioSamplingRate(sampleRate);
        recorder.setAudioEncodingBitRate(bitRate);
        recorder.setAudioChannels(channelCount);
        recorder.setAudioEncoder(encoderType);
        // Any MediaRecorder error is reported as code -1 with an empty message; the what and extra
        // values are dropped.
        recorder.setOnErrorListener((mr, what, extra) -> onError(-1, ""));
        // The File overload of setOutputFile exists only from API 26, so older systems get the
        // path string.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            recorder.setOutputFile(file);
        } else {
            recorder.setOutputFile(file.getAbsolutePath());
        }
        recorder.prepare();
    }

    /**
     * Before API 24 the current segment is closed: stop and reset return the recorder to its
     * initial state, the closed file's length moves into finishedSegmentsSize, and segmentFile
     * points at a new temp file for resumeCapture. Returns false, without stopping anything, when
     * no temp file is available.
     */
    @Override
    public boolean pauseCapture() throws Exception {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            recorder.pause();
        } else {
            File tempFile = AppUtils.getTempFile(
                    AppUtils.getExtension(currentFile.getName()));
            if (tempFile == null) {
                return false;
            }
            recorder.stop();
            recorder.reset();
            // The length must be read before segmentFile is replaced, or the closed segment's
            // bytes would drop out of getFileSize.
            finishedSegmentsSize += segmentFile.length();
            segmentFile = tempFile;
        }
        return true;
    }

    /**
     * Releases the recorder and clears the reference, so getAmplitude returns 0 from then on.
     */
    @Override
    public void stopCapture() throws Exception {
        if (recorder != null) {
            recorder.release();
            recorder = null;
        }
    }

    /**
     * pauseCapture reset the recorder, so before API 24 it is fully reconfigured on the new
     * segment file before start. The path joins segmentPaths only here, so a temp file that was
     * never recorded into is not merged.
     */
    @Override
    public void resumeCapture() throws Exception {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            recorder.resume();
        } else {
            configureRecorder(segmentFile);
            segmentPaths.add(segmentFile.getAbsolutePath());
            recorder.start();
        }
    }

    @Override
    public void prepareEncoder() throws Exception {
        recorder.start();
    }

    /**
     * From API 24 the output already sits in currentFile, so the segment ends at once. Before
     * that, the recorder is stopped unless a pause already stopped it, then released, and the
     * segments are merged on a thread pool; the callback runs on the main thread when the task
     * finishes.
     */
    @Override
    public void releaseEncoder() throws Exception {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            recorder.stop();
            recorder.reset();
            stopCapture();
            handleSegmentEnd();
        } else {
            // A paused recorder was already stopped and reset in pauseCapture, and MediaRecorder
            // rejects stop in that state.
            if (!paused) {
                recorder.stop();
                recorder.reset();
            }
            stopCapture();
            MergeTask task = new MergeTask(() -> {
                // The callback judges success by whether currentFile exists, not by the task's
                // result. With no output and exactly one segment, that segment is copied over as a
                // fallback; any other failure is reported as error 100.
                if (currentFile == null) {
                    return;
                }
                if (currentFile.exists()) {
                    // 输出文件已生成
                    handleSegmentEnd();
                } else {
                    // 只有一个分段时直接移动到目标文件
                    if (segmentPaths.size() == 1) {
                        if (AppUtils.copyPath(segmentPaths.get(0),
                                currentFile.getAbsolutePath(), true, true, false)) {
                            handleSegmentEnd();
                            return;
                        }
                    }
                    onError(100, "mergeAudios fail");
                }
            }, currentFile.getAbsolutePath());
            // The paths are copied into an array, so the task gets the list as it stands at this
            // point.
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, segmentPaths.toArray(new String[0]));
        }
    }

    /**
     * Scales MediaRecorder's peak since the last call from the 16-bit range to 0..159: a peak of
     * 16384 gives 160 * 16384 / 32768 = 80, and 32767 gives 159.
     */
    @Override
    public short getAmplitude() {
        if (recorder == null) {
            return 0;
        }
        return ((short) (160L * recorder.getMaxAmplitude() / 32768));
    }

    /**
     * Bytes of closed segments plus the current one. File.length() is 0 for a file not yet
     * created, so right after a pre-API-24 pause this equals finishedSegmentsSize.
     */
    @Override
    public long getFileSize() {
        return finishedSegmentsSize + (segmentFile == null ? 0 : segmentFile.length());
    }

    /**
     * After the base class handles the end, the app's temp directory is deleted with its contents;
     * on the merge path this runs only after the callback has checked the output.
     */
    @Override
    public void handleSegmentEnd() {
        super.handleSegmentEnd();
        AppUtils.deleteRecursively(AppUtils.getTempDir());
    }

    /**
     * Joins the given source files into outputPath in the background, then runs onDone on the main
     * thread whatever the outcome.
     */
    public static class MergeTask extends AsyncTask<String, Void, String> {
        public Runnable onDone;
        public String outputPath;

        public MergeTask(Runnable onDone, String outputPath) {
            super();
            this.onDone = onDone;
            this.outputPath = outputPath;
        }

        @Override
        public String doInBackground(String... srcPaths) {
            String result = null;
            // A single source is copied unless it already is the output path.
            if (srcPaths.length == 1) {
                if (outputPath != null && !outputPath.equals(srcPaths[0])) {
                    AppUtils.copyPath(srcPaths[0], outputPath, true, true, false);
                }
                result = outputPath;
            } else {
                // Several sources are written one per line as "file <path>" into a temp list file,
                // which is passed to executeMergeAudio.
                File listFile = AppUtils.getTempFile(".txt");
                StringBuilder builder = new StringBuilder();
                for (String srcPath : srcPaths) {
                    builder.append("file ").append(srcPath).append("\n");
                }
                // If the list cannot be written, result stays null. A null from executeMergeAudio
                // means failure: the partial output is deleted, and null is returned once that
                // deletion succeeds.
                if (AppUtils.writeStringToFile(builder.toString(), listFile, false)) {
                    VideoEditor editor = new VideoEditor();
                    // 返回null说明合成失败
                    if (editor.executeMergeAudio(listFile, outputPath) == null) {
                        // 删除不完整的输出文件
                        if (outputPath == null || new File(outputPath).delete()) {
                            return null;
                        }
                    }
                    result = outputPath;
                }
            }
            return result;
        }

        /**
         * The result string is not passed on; onDone inspects the output file itself.
         */
        @Override
        public void onPostExecute(String result) {
            onDone.run();
        }
    }
}
