/*
 * Recovers a recording left by an interrupted session. saveSegments stores the segment list in a
 * shared info file on a background thread, and clearInfoFile empties that file. startRecovery
 * shows a progress dialog and runs RecoverTask. The task renames the earlier segment files and
 * repairs the last one, either by rewriting its WAV header or through VideoEditor. It then reloads
 * markers, duration and subtitles, and on the main thread saves the result through
 * RecorderController and calls onFinish. The segments list must be set and non-empty before
 * startRecovery or deleteSegments is called.
 */
package app.data;

import android.content.DialogInterface;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.jkeasyvoice.recorder.R;
import com.lansosdk.videoeditor.VideoEditor;
import com.solvavan.superrecorder.App;
import com.solvavan.superrecorder.activity.BaseActivity;

import app.util.AppUtils;
import app.data.edit.Marker;
import app.data.sign.SpeechSegment;
import app.dialog.CheckBoxDialog;
import app.dialog.ProgressDialog;
import app.media.convert.RecordSegment;
import app.media.convert.encode.WavEncoder;
import app.media.wave.WakeLockHelper;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public class RecordingSaver {

    public BaseActivity activity;
    /**
     * Evaluated when the class loads, so App.instance must already be set by then.
     */
    public static String infoPath = new File(App.instance.getFilesDir(), "recorderInfo").getAbsolutePath();
    public RecoverTask recoverTask;
    public ProgressDialog progressDialog;
    /**
     * Read and changed by RecoverTask from the outer instance; the last entry is the file to
     * repair.
     */
    public ArrayList<RecordSegment> segments;
    public ArrayList<Marker> markers;
    public int durationMs;
    public ArrayList<SpeechSegment> subtitles;
    public Runnable onFinish;

    /**
     * Added to the front of each recovered file name, so "a.wav" becomes "recovery_a.wav" in the
     * same folder.
     */
    private final String RECOVERY_PREFIX = "recovery_";

    public class RecoverTask extends AsyncTask<String, Object, String> {

        public VideoEditor editor;
        @Override
        public String doInBackground(String... strings) {
            // Only the last segment is repaired. The earlier ones are only renamed, and a segment
            // whose rename fails keeps its old file.
            File origin = segments.get(segments.size()-1).file;
            for (int i = 0; i < segments.size()-1; i++) {
                RecordSegment rs = segments.get(i);
                File f = rs.file;
                File newFile = new File(f.getParentFile(), RECOVERY_PREFIX + f.getName());
                if (f.renameTo(newFile)) {
                    rs.file = newFile;
                }
            }
            String path = null;
            String name = origin.getName();
            String newPath = new File(origin.getParentFile(), RECOVERY_PREFIX + name).getAbsolutePath();
            // Bytes per second assume 2-byte samples. For example, 44100 Hz with 2 channels gives
            // 44100 * 2 * 2 = 176400.
            if (name.toLowerCase().endsWith(".wav")) {
                int[] params = RecorderController.getInstance().getCurrentParams();
                int sampleRate = params[0], channels = params[2];
                int byteRate = sampleRate * channels * 2;
                try {
                    // The header is rebuilt from the file's current length, so audio written
                    // before the interruption becomes a playable WAV.
                    WavEncoder.writeWavHeader(origin, origin.length(), sampleRate, channels, byteRate);
                    if (origin.renameTo(new File(newPath))) {
                        path = newPath;
                    } else {
                        path = origin.getAbsolutePath();
                    }
                } catch (IOException e) {
                    // A null path tells onPostExecute to drop the last segment.
                    path = null;
                }
            } else {
                editor = new VideoEditor();
                // Shows the progress as "N%" in the dialog and ignores 100 and above.
                editor.setOnProgessListener((videoEditor, progress) -> {
                    if (progress >= 100) return;
                    String msg = progress + "%";
                    progressDialog.setMessage(msg);
                });
                path = editor.executeRecovery(origin.getAbsolutePath(), newPath);
            }

            // Derived from the first segment's file, which the loop above may already have
            // renamed.
            File info = AppUtils.getPointsFile(segments.get(0).file);
            File text = AppUtils.getTextFile(segments.get(0).file);
            // Metadata is kept when anything survives: a repaired last segment or any earlier
            // segment.
            if (path != null || segments.size() > 1) {
                try {
                    int[] ints = new int[2];
                    markers = AppUtils.readParcelList(info, ints);
                    // ints[1] of the header is taken as the total duration in milliseconds; if
                    // reading fails, markers keeps its previous value.
                    durationMs = ints[1];
                } catch (IOException e) {
                    AppUtils.deleteRecursively(info);
                }
                if (text != null) {
                    subtitles = AppUtils.readLines(text.getAbsolutePath());
                }
            } else {
                // Nothing is left to recover, so the marker and text files are removed too.
                AppUtils.deleteRecursively(info);
                AppUtils.deleteRecursively(text);
            }
            // The original is removed unless it is the recovered file itself (its rename failed);
            // after a successful rename this targets a path that no longer exists.
            if (!origin.getAbsolutePath().equals(path)) {
                AppUtils.deleteRecursively(origin);
            }
            return path;
        }

        @Override
        public void onPostExecute(String path) {
            // A cancelled task neither touches segments nor calls onFinish.
            if (isCancelled()) return;
            if (activity != null) activity.dismissWhenResumed(progressDialog.createDialog());
            // Both null and "" count as failure.
            boolean recover = !TextUtils.isEmpty(path);
            int idx = segments.size() - 1;
            if (recover) {
                segments.get(idx).file = new File(path);
            } else {
                segments.remove(idx);
            }
            // Runs even when segments is empty, so the stored record reflects that nothing was
            // recovered.
            RecorderController.writeRecordInfo(segments, markers, subtitles, durationMs);

            // The count is zero only when a single segment failed recovery. With two segments, one
            // failing, the success text is still shown.
            int hint = segments.size() == 0 ? R.string.proces_fail_retry : R.string.save_success;
            AppUtils.showToastRes(hint);
            // The lists are cleared after saving, so this saver holds no recording data
            // afterwards.
            segments.clear();
            if (markers != null) {
                markers.clear();
                markers = null;
            }
            notifyFinish();
        }
    }

    public RecordingSaver(BaseActivity activity, Runnable onFinish) {
        this.activity = activity;
        this.onFinish = onFinish;
    }

    /**
     * Shows the tip only while the app is still subject to battery optimization.
     */
    public void showBatteryTip(DialogInterface dialog) {
        if (!WakeLockHelper.isBatteryOptimizationIgnored(activity)) {
            CheckBoxDialog cd = new CheckBoxDialog(activity, R.string.tip_interrupt_battery_limit);
            cd.positiveTextRes = R.string.open;
            cd.negativeTextRes = 0;
            cd.callback = new BatteryTipCallback(this, activity);
            cd.show();
        }
    }

    /**
     * Both arguments are ignored. The thread pool executor keeps the task from queuing behind
     * other AsyncTasks on the default serial executor.
     */
    public void startRecovery(DialogInterface dialog, int which) {
        recoverTask = new RecoverTask();
        progressDialog = new ProgressDialog(activity);
        progressDialog.callback = new CancelCallback(this);
        activity.showDialog(progressDialog.createDialog());
        recoverTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public static void saveSegments(final ArrayList<RecordSegment> segments) {
        // This also guarantees at least one entry, so the delete below always has a trailing ",,"
        // to remove.
        if (segments == null  || segments.size() == 0) return;
        Thread t = new Thread() {
            @Override
            public void run() {
                // entries as "path&&startOffset&&duration", joined by ",,"
                StringBuilder sb = new StringBuilder();
                for (RecordSegment rs : segments) {
                    sb.append(rs.file.getAbsolutePath()).append("&&").append(rs.startOffset)
                            .append("&&").append(rs.duration).append(",,");
                }
                int length = sb.length();
                // Strips the final ",,". For example, two segments give
                // "/a.wav&&0&&1000,,/b.wav&&1000&&500".
                sb.delete(length-2, length);
                AppUtils.writeStringToFile(sb.toString(), new File(infoPath), false);
            }
        };
        t.start();
    }

    /**
     * Runs off the main thread and returns before the file is actually cleared.
     */
    public static void clearInfoFile() {
        Thread t = new Thread() {
            @Override
            public void run() {
                File[] files = new File[]{
                        new File(infoPath),
                };
                for (File file : files) {
                    if (file.exists()) {
                        // If the file cannot be deleted, it is overwritten with an empty string
                        // instead.
                        if (!file.delete()) { AppUtils.writeStringToFile("", file, false); }
                    }
                }
            }
        };
        t.start();
    }

    public final void notifyFinish() {
        // Skips the callback once the activity is finishing or destroyed, so onFinish never runs
        // against a dead screen.
        if (onFinish != null && activity != null && !activity.isFinishing() && !activity.isDestroyed()) {
            onFinish.run();
        }
    }

    /**
     * Discards the interrupted recording: every segment file plus the marker and text files
     * derived from the first segment. Needs a non-empty segments list.
     */
    public void deleteSegments(DialogInterface dialog, int which) {
        for (RecordSegment rs : segments) { AppUtils.deleteRecursively(rs.file); }
        File info = AppUtils.getPointsFile(segments.get(0).file);
        File subs = AppUtils.getTextFile(segments.get(0).file);
        AppUtils.deleteRecursively(info);
        AppUtils.deleteRecursively(subs);
        notifyFinish();
    }
}
