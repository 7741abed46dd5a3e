/*
 * Shows a recording with a looping preview player and a gain slider, then writes a copy at the
 * chosen gain. onCreate reads the source path, markers and subtitles from the launching intent,
 * loads the waveform, and links the player, the progress view and the slider. Choosing a menu item
 * opens a progress dialog and picks an output file. AMR input is handed to EncodingRecorder with a
 * ConvertResultListener; any other input goes straight to startSaving. SaveVolumeTask applies the
 * gain on a worker thread, and on success saveAndFinish stores the edit state under the new path.
 */
package com.solvavan.superrecorder.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.widget.Toolbar;

import app.util.AppUtils;

import com.jkeasyvoice.recorder.R;
import com.lansosdk.videoeditor.VideoEditor;
import com.solvavan.superrecorder.App;
import com.solvavan.superrecorder.view.AudioProgressView;
import com.solvavan.superrecorder.view.TextSeekBar;
import com.solvavan.superrecorder.view.player.simple.SimpleAudioPlayer;

import app.listener.ConvertCancelCallback;
import app.listener.ConvertResultListener;
import app.dialog.ProgressDialog;
import app.data.AppConfig;
import app.data.AnalyticsTracker;
import app.data.edit.Marker;
import app.data.edit.RecordingItem;
import app.data.sign.SpeechSegment;
import app.media.convert.EncodingRecorder;
import app.media.wave.WaveDataCache;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;

public class SetVolumeActivity extends BaseActivity {
    public AudioProgressView progressView;
    public SimpleAudioPlayer player;
    public String inputPath, outputPath;
    public EncodingRecorder converter;
    public SaveVolumeTask saveTask;
    public ProgressDialog progressDialog;
    /**
     * Gain factor taken from the slider as progress / 100, so it ranges from 0 to 3, where 1
     * leaves the audio unchanged.
     */
    public float volume;
    public ArrayList<Marker> points;
    public ArrayList<SpeechSegment> texts;
    /**
     * Marker index passed back in saveAndFinish; it defaults to the marker count when the intent
     * omits it.
     */
    public int pointIndex;

    /**
     * Opens the screen for result with request code 10168; a successful save returns RESULT_OK
     * through saveAndFinish.
     */
    public static void start(Activity activity, RecordingItem item) {
        Intent intent = new Intent(activity, SetVolumeActivity.class);
        intent.putExtra("path", item.getPath());
        intent.putExtra("point_index", item.markCount);
        intent.putParcelableArrayListExtra("points", item.markers);
        intent.putParcelableArrayListExtra("text", item.subtitles);
        activity.startActivityForResult(intent, 10168);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_set_volume);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setupToolbar(toolbar);
        setTitle(R.string.set_volume);
        toolbar.setNavigationOnClickListener(v -> onBackPressed());


        Intent intent = getIntent();
        inputPath = intent.getStringExtra("path");
        if (null == inputPath) {
            finish();
            return;
        }

        texts = intent.getParcelableArrayListExtra("text");
        points = intent.getParcelableArrayListExtra("points");
        // The default applies only when the "point_index" extra is absent; a missing marker list
        // gives 0.
        pointIndex = intent.getIntExtra("point_index", points == null ? 0 : points.size());


        progressView = findViewById(R.id.audioProgressView);
        WaveDataCache.getInstance().loadWave(progressView.getWaveView(), inputPath, true);
        progressView.setDuration(AppUtils.getAudioDuration(inputPath), null);
        // Only progress changes not flagged as coming from the user move the player's position.
        progressView.setOnSeekBarChangeListener((progress, duration, fromUser) -> {
            if (!fromUser) {
                player.seekTo(progress);
            }
        });

        player = findViewById(R.id.audioPlayer);

        TextSeekBar textSeekBar = findViewById(R.id.textSeekBar);
        textSeekBar.setOnTextSeekBarChangeListener((seekBar, progress, fromUser) -> {
            // For example, progress 150 gives volume 1.5, and the slider label shows "1.50" using
            // the device locale's decimal separator.
            volume = progress / 100f;
            player.setVolume(volume);
            return String.format(Locale.getDefault(), "%.2f", volume);
        });
        textSeekBar.setProgress(100);
        textSeekBar.setMax(300);
        // Set directly so the starting gain is 1 whether or not setProgress fired the listener.
        volume = 1;


        player.setLoop(true);
        player.setSource(inputPath, true);
        player.setOnProgressChangedListener((p, d) -> {
            progressView.setDuration(d, null);
            progressView.setProgress(p);
        });

        findViewById(R.id.tv_more).setOnClickListener(v -> {
            // The store package is passed only on Google Play builds; otherwise null is given.
            String googlePlayPackage = App.instance.isGooglePlay() ? "com.android.vending" : null;
            AppUtils.openMarketPage(this, "com.solvavan.supersound", googlePlayPackage);
            AnalyticsTracker.getInstance().logRecommend("Super Sound", "SetVolumePage");
        });

        AnalyticsTracker.getInstance().logFunnelStep(1, 1);
        AnalyticsTracker.getInstance().logFunnelStep(1, 2);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every menu item starts a save, since the inflated menu is the edit-save menu.
        progressDialog = new ProgressDialog(this);
        progressDialog.callback = new ConvertCancelCallback(this);
        showDialog(progressDialog.createDialog());

        // The output path is chosen once and reused, so a retry after a failure writes to the same
        // file.
        if (outputPath == null) {
            outputPath = AppUtils.getAvailableRecorderFile(inputPath).getAbsolutePath();
        }

        // AMR input is first converted to AAC before the volume is changed
        if (inputPath.toLowerCase().endsWith(".amr")) {
            File temp = AppUtils.getTempFile(".aac");
            // If no temp file can be made, the AMR file is passed to startSaving unchanged.
            if (temp != null) {
                converter = new EncodingRecorder(inputPath, temp.getAbsolutePath());
                converter.listener = new ConvertResultListener(this);
                converter.startEncoding();
                return true;
            }
        }
        startSaving(inputPath);
        return true;
    }

    public final void startSaving(String inputPath) {
        saveTask = new SaveVolumeTask();
        // Uses the thread pool rather than the default serial executor, so the save does not wait
        // behind other AsyncTasks.
        saveTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, inputPath);
        AnalyticsTracker.getInstance().logFunnelStep(1, 3);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.edit_save, menu);
        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Guarded because onCreate may finish before the player is assigned.
        if (player != null) {
            player.release();
        }
        if (progressView != null) {
            progressView.refresh();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        player.pause();
    }


    public class SaveVolumeTask extends AsyncTask<String, Void, String> {

        public VideoEditor editor;

        @Override
        public String doInBackground(String... strings) {
            editor = new VideoEditor();
            editor.setOnProgessListener((encoder, progress) -> {
                // Progress values of 100 or more are ignored, so the dialog is not updated after
                // the work ends.
                if (progress >= 100) {
                    return;
                }
                progressDialog.setMessage(progress + "%");
            });
            // A zero gain is replaced by a tiny positive factor before it is passed to
            // executeSetVolume.
            if (volume == 0) {
                volume = 0.0000001f;
            } else if (volume == 1) {
                // Unchanged volume: the audio is only copied to the output path
                return AppUtils.copyPath(strings[0], outputPath, false, true, false) ? outputPath : null;
            }
            // The returned path is checked in onPostExecute; a null or empty result counts as
            // failure.
            return editor.executeSetVolume(strings[0], outputPath, volume, true);
        }

        @Override
        public void onPostExecute(String s) {
            dismissDialog(progressDialog.createDialog());

            // Cancelled runs also arrive here through onCancelled, and any partial output file is
            // deleted.
            if (this.isCancelled()) {
                if (outputPath != null) {
                    AppUtils.deleteRecursively(new File(outputPath));
                }
                return;
            }
            boolean result = !TextUtils.isEmpty(s);
            if (result) {
                saveAndFinish();
            } else {
                AppUtils.showToastRes(R.string.proces_fail_retry);
            }

            // Logged for both success and failure, using the final gain after any zero
            // replacement.
            AnalyticsTracker.getInstance().logSetVolume(s, volume, result);
        }

        @Override
        public void onCancelled(String s) {
            // Routes cancellation through onPostExecute so that the dialog is closed and the
            // output file is cleaned up.
            onPostExecute(s);
        }
    }

    public final void saveAndFinish() {
        AppUtils.showToastRes(R.string.save_success);
        // Records the new file together with the markers, marker index and subtitles received at
        // launch, all unchanged.
        AppConfig.getInstance().saveEditState(outputPath, points, pointIndex, texts);
        setResult(Activity.RESULT_OK);
        finish();
    }
}
