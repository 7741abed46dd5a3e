/*
 * Cuts a chosen time range out of a recording into a new file and carries its markers and
 * subtitles over to that file. start passes the path, markers, subtitles and a marker count.
 * onCreate links the TimePicker, SimpleAudioPlayer and WaveView, so moving the picker limits and
 * seeks playback and playback progress moves the picker. save shows a progress dialog and, for AMR
 * input, first converts the audio to AAC. startTrim then runs TrimTask on the thread pool, and
 * TrimTask shifts the markers and subtitles, stores them with the output path and finishes with
 * RESULT_OK. editHistory drives undo and decides whether leaving the screen needs confirmation.
 */
package com.solvavan.superrecorder.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import app.util.AppUtils;

import com.jkeasyvoice.recorder.R;
import com.lansosdk.videoeditor.VideoEditor;
import com.solvavan.superrecorder.App;
import com.solvavan.superrecorder.view.TimePicker;
import com.solvavan.superrecorder.view.WaveView;
import com.solvavan.superrecorder.view.player.simple.SimpleAudioPlayer;

import app.dialog.BaseDialog;
import app.dialog.CheckBoxDialog;
import app.dialog.DialogCallback;
import app.dialog.ProgressDialog;
import app.data.AppConfig;
import app.data.AnalyticsTracker;
import app.data.edit.RecordingItem;
import app.data.edit.Marker;
import app.data.sign.SpeechSegment;
import app.listener.TrimCancelCallback;
import app.media.convert.EncodingRecorder;
import app.media.wave.WaveDataCache;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Stack;

public class TrimAudioActivity extends BaseActivity implements View.OnClickListener {
    public TextView sizeView, timeView;
    public SimpleAudioPlayer audioPlayer;
    public TimePicker timePicker;
    public String sourcePath, currentPath, outputPath;
    public WaveDataCache waveLoader;
    public WaveView waveView;
    /**
     * Selection bounds in seconds, updated by the picker listener and read when a trim starts.
     */
    public float startTime, endTime;
    public EncodingRecorder converter;
    /**
     * Stack of intermediate files; its top is the file currently being edited, and an empty stack
     * means the source file is current.
     */
    public Stack<EditState> editHistory;
    public View undoView;
    public ArrayList<Marker> points;
    public ArrayList<SpeechSegment> texts;
    public int pointIndex;
    public MenuItem saveMenuItem;
    /**
     * The running cut task; its progress and result go through progressDialog.
     */
    public TrimTask trimTask;
    public ProgressDialog progressDialog;

    public static void start(Activity activity, RecordingItem item) {
        Intent intent = new Intent(activity, TrimAudioActivity.class);
        intent.putExtra("path", item.getPath());
        intent.putExtra("point_index", item.markCount);
        intent.putParcelableArrayListExtra("points", item.markers);
        intent.putParcelableArrayListExtra("text", item.subtitles);
        activity.startActivityForResult(intent, 10168);
    }

    @Override
    public void onBackPressed() {
        // With no edits to lose the screen closes at once; otherwise the user must confirm before
        // the default back handling runs.
        if (editHistory.empty()) {
            super.onBackPressed();
        } else {
            BaseDialog dialog = new CheckBoxDialog(this, R.string.exit_edit_sure);
            dialog.callback = new DialogCallback() {
                @Override
                public void onNegative() {
                }

                @Override
                public void onPositive(Object obj) {
                    TrimAudioActivity.super.onBackPressed();
                }
            };
            dialog.show();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_undo:
                if (!editHistory.empty()) {
                    BaseDialog dialog = new CheckBoxDialog(
                            this, String.format(getString(R.string.undo_text), editHistory.peek().label));
                    dialog.callback = new DialogCallback() {
                        @Override
                        public void onNegative() {
                        }

                        @Override
                        public void onPositive(Object obj) {
                            // The stack is checked again when the user confirms. Popping back to
                            // an earlier entry reloads that file, and popping the last entry
                            // reverts to the source file and disables saving and undo.
                            if (!editHistory.empty()) {
                                editHistory.pop();
                                if (!editHistory.empty()) {
                                    currentPath = editHistory.peek().path;
                                    reloadAudio(currentPath);
                                    return;
                                }
                            }
                            saveMenuItem.setEnabled(false);
                            undoView.setEnabled(false);
                            currentPath = sourcePath;
                            reloadAudio(currentPath);
                        }
                    };
                    dialog.show();
                }
                break;
            case R.id.tv_clip:
                save();
                break;
            case R.id.tv_more:
                // The Play Store package is passed as the target only when App reports a Google
                // Play build; otherwise null is passed.
                AppUtils.openMarketPage(this, "com.solvavan.supersound", App.instance.isGooglePlay() ? "com.android.vending" : null);
                AnalyticsTracker.getInstance().logRecommend("Super Sound", "TrimAudioPage");
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_trim_audio);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        setTitle(R.string.clip);
        toolbar.setNavigationOnClickListener(v -> onBackPressed());

        Intent intent = getIntent();
        sourcePath = intent.getStringExtra("path");
        // Without a source path there is nothing to trim, so the screen closes.
        if (sourcePath == null) {
            finish();
            return;
        }
        texts = intent.getParcelableArrayListExtra("text");
        points = intent.getParcelableArrayListExtra("points");
        // When no count extra is given, the count defaults to the number of markers passed in. It
        // is read before the null markers list is replaced, so a missing list gives 0.
        pointIndex = intent.getIntExtra("point_index", points != null ? points.size() : 0);
        if (points == null) points = new ArrayList<>();
        if (texts == null) texts = new ArrayList<>();

        audioPlayer = findViewById(R.id.audioPlayer);
        timePicker = findViewById(R.id.timePicker);
        waveView = findViewById(R.id.ic_wav);
        sizeView = findViewById(R.id.tv_size);
        timeView = findViewById(R.id.tv_time);

        timePicker.setSeekAble(true);
        // Picker seconds are turned into milliseconds for the play range. Playback seeks to the
        // range start when the start handle moved, otherwise to three seconds before the end,
        // clamped at zero. For example, an end of 2 s gives max(-1000, 0) = 0.
        timePicker.setPickerTimeListener((startSecond, endSecond, fromStart) -> {
            audioPlayer.setPlayRang((int) (startSecond * 1000), (int) (endSecond * 1000));
            updateSelectedTime(startSecond, endSecond);
            startTime = startSecond;
            endTime = endSecond;
            long time = fromStart ? (long) (startTime * 1000) : Math.max((long) ((endTime - 3) * 1000), 0);
            audioPlayer.seekTo(time, true);
        });
        timePicker.setOnSeekChangeListener((currentTime, fromUser) -> {
            String str = AppUtils.formatTime(currentTime) + "/" + AppUtils.formatTime(audioPlayer.getDuration());
            timeView.setText(str);
            // Only seeks that do not come from the user are pushed to the player.
            if (!fromUser) {
                audioPlayer.seekTo(currentTime, true);
            }
        });
        audioPlayer.setOnProgressChangedListener((currentTime, duration) -> {
            // The time label changes only when the picker accepts the position.
            if (timePicker.setCurrentPosition(currentTime)) {
                String str = AppUtils.formatTime(currentTime) + "/" + AppUtils.formatTime(duration);
                timeView.setText(str);
            }
        });

        waveLoader = WaveDataCache.getInstance();
        currentPath = sourcePath;
        editHistory = new Stack<>();

        undoView = findViewById(R.id.tv_undo);
        undoView.setOnClickListener(this);
        undoView.setEnabled(false);
        findViewById(R.id.tv_clip).setOnClickListener(this);
        findViewById(R.id.tv_more).setOnClickListener(this);

        // The duration is converted from milliseconds to seconds, and the label starts with the
        // whole file length as the selected span.
        float duration = (float) AppUtils.getAudioDuration(currentPath) / 1000;
        timePicker.setTotalDuration(duration);
        updateSelectedTime(0, duration);
        audioPlayer.setLoop(true);
        audioPlayer.setSource(currentPath, true);
        waveLoader.loadWave(waveView, currentPath, true);
        AnalyticsTracker.getInstance().logFunnelStep(0, 1);
        AnalyticsTracker.getInstance().logFunnelStep(0, 2);
    }

    public final void save() {
        progressDialog = new ProgressDialog(this);
        progressDialog.callback = new TrimCancelCallback(this);
        showDialog(progressDialog.createDialog());
        // The output path is chosen once from the source path and reused on later saves.
        if (outputPath == null) {
            outputPath = AppUtils.getAvailableRecorderFile(sourcePath).getAbsolutePath();
        }
        // AMR sources are converted to AAC before cutting
        if (sourcePath.toLowerCase().endsWith(".amr")) {
            File tmp = AppUtils.getTempFile(".aac");
            // If no temporary file can be made, the conversion is skipped and currentPath is cut
            // directly.
            if (tmp != null) {
                converter = new EncodingRecorder(sourcePath, tmp.getAbsolutePath());
                converter.listener = new EncodingRecorder.ResultListener() {
                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void onResult(boolean success, boolean canceled, String resultPath) {
                        if (canceled) {
                            return;
                        }
                        // On a successful conversion, the last four characters of the output name
                        // are swapped for .aac before a free name is chosen, so rec.amr becomes
                        // rec.aac. If the conversion fails, the original source is cut instead.
                        if (!TextUtils.isEmpty(resultPath) && new File(resultPath).exists()) {
                            outputPath = AppUtils.getAvailableRecorderFile(outputPath.substring(0,
                                    outputPath.length() - 4) + ".aac").getAbsolutePath();
                            startTrim(resultPath);
                        } else {
                            startTrim(sourcePath);
                        }
                    }
                };
                converter.startEncoding();
                return;
            }
        }
        startTrim(currentPath);
    }

    public final void updateSelectedTime(float startSecond, float endSecond) {
        // Shows the selected span in seconds: a selection from 2.5 to 10 gives 7.5.
        String str = String.format(Locale.getDefault(), getString(R.string.selected_time), endSecond - startSecond);
        sizeView.setText(str);
    }

    /**
     * Points the picker, waveform and player at another file, as undo does after switching files.
     */
    public final void reloadAudio(String path) {
        float duration = (float) AppUtils.getAudioDuration(path) / 1000;
        timePicker.setTotalDuration(duration);
        waveLoader.loadWave(waveView, path, false);
        audioPlayer.setSource(path, false);
    }

    public final void startTrim(String path) {
        // The task copies the current selection bounds, so later picker moves do not change a cut
        // that is already running.
        trimTask = new TrimTask(startTime, endTime);
        trimTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, path, outputPath);
        AnalyticsTracker.getInstance().logFunnelStep(0, 3);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.edit_save, menu);
        // The first menu item is kept so undo can disable it.
        saveMenuItem = menu.getItem(0);
        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (audioPlayer != null) {
            audioPlayer.release();
        }
        if (timePicker != null) {
            timePicker.cancelShowMarker();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_save) {
            save();
        }
        return true;
    }

    @Override
    public void onStop() {
        super.onStop();
        audioPlayer.pause();
    }

    /**
     * One undo entry: the file to return to, and the label shown in the undo confirmation text.
     */
    public static class EditState {
        public String path;
        public String label;
    }

    public class TrimTask extends AsyncTask<String, Integer, String> {
        public float startTime;
        // Length of the cut in seconds, not its end
        public float duration;
        public VideoEditor editor;

        public TrimTask(float startTime, float endTime) {
            this.startTime = startTime;
            this.duration = endTime - startTime;
        }

        @Override
        protected String doInBackground(String... strings) {
            editor = new VideoEditor();
            // Each progress percentage from the editor is shown as the dialog message, for example
            // "42%".
            editor.setOnProgessListener((editor, percent) -> {
                String msg = percent + "%";
                progressDialog.setMessage(msg);
            });
            // The input path is the first argument and the output path the second; an empty or
            // null result means the cut failed.
            return editor.executeCutAudio(strings[0], strings[1], startTime, duration);
        }

        @Override
        protected void onPostExecute(String filePath) {
            // The dialog is dismissed when the screen is resumed; a cancelled task deletes its
            // output file instead of reporting a result.
            dismissWhenResumed(progressDialog.createDialog());
            if (isCancelled()) {
                if (outputPath != null) {
                    AppUtils.deleteRecursively(new File(outputPath));
                }
            } else {
                boolean success = !TextUtils.isEmpty(filePath);
                if (success) {
                    // Markers before the selection end are moved back by the selection start, and
                    // the rest are set to -1. With a selection of 10–40 s, a marker at 25000 ms
                    // becomes 15000 and one at 50000 becomes -1. A marker exactly at the end is
                    // also dropped, because the test is strict.
                    int totalDeleteMS = (int) (TrimAudioActivity.this.startTime * 1000);
                    float deleteEndTime = TrimAudioActivity.this.endTime * 1000;
                    for (Marker mark : points) {
                        mark.timeMs = mark.timeMs < deleteEndTime ? mark.timeMs - totalDeleteMS : -1L;
                    }
                    for (SpeechSegment text : texts) {
                        // Kept subtitles have both their start and end shifted; dropped ones only
                        // have startTime set to -1.
                        if (text.startTime < deleteEndTime) {
                            text.startTime -= totalDeleteMS;
                            text.endTime -= totalDeleteMS;
                        } else {
                            text.startTime = -1;
                        }
                    }
                    AppUtils.showToastRes(R.string.save_success);
                    // Stores the new file with its adjusted markers, marker count and subtitles
                    // before the caller is told the trim succeeded.
                    AppConfig.getInstance().saveEditState(outputPath, points, pointIndex, texts);
                    setResult(RESULT_OK);
                    finish();
                } else {
                    // A failed cut keeps the screen open so the user can try again.
                    AppUtils.showToastRes(R.string.proces_fail_retry);
                }
                // Success and failure are both logged with the result path; the cancelled branch
                // logs nothing.
                AnalyticsTracker.getInstance().logTrim(filePath, success);
            }
        }
    }
}
