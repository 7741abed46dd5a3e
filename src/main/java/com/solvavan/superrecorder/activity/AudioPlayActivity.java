package com.solvavan.superrecorder.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.jkeasyvoice.recorder.R;
import com.solvavan.superrecorder.view.AudioProgressView;
import com.solvavan.superrecorder.view.LinearLayoutManagerWrapper;
import com.solvavan.superrecorder.view.player.simple.SimpleAudioPlayer;

import app.adapter.PointAdapter;
import app.adapter.VoiceTextAdapter;
import app.data.AppConfig;
import app.data.edit.Marker;
import app.data.edit.RecordingItem;
import app.data.sign.OnlineSttAccount;
import app.data.sign.OnlineSttConfig;
import app.data.sign.RecognizerManager;
import app.data.sign.SpeechSegment;
import app.dialog.EditTextDialog;
import app.listener.AudioEditCallback;
import app.listener.AudioListRefresher;
import app.listener.AudioRenameCallback;
import app.media.convert.FileAudioRecorder;
import app.media.wave.WaveDataCache;
import app.util.AppUtils;
import app.util.pair.IntPairCheck;

import java.util.ArrayList;

/**
 * Plays the recording at a position of the list (AppConfig.getItem): play, pause, seek, speed,
 * previous and next, with its waveform and marks (a tap on a mark seeks there, its menu renames or
 * deletes it) and its transcript (the rename icon edits a segment). The recognizer button switches
 * from the marks to the transcript, whose menu action runs the recording through the selected
 * recognition model (FileAudioRecorder, results to AudioListRefresher).
 */
public class AudioPlayActivity extends BaseActivity {
    /**
     * A tap on the speed cycles through these in order, wrapping from 0.75x back to 1x.
     */
    public static final float[] SPEEDS = {1f, 1.25f, 1.5f, 2f, 0.5f, 0.75f};
    public int position;
    public RecordingItem recording;
    public SimpleAudioPlayer audioPlayer;
    public AudioProgressView progressView;
    public TextView titleView;
    public TextView speedView;
    /**
     * Index into SPEEDS; reset to 0 (1x) on every open.
     */
    public int speedIndex;
    public RecyclerView pointsRecycler;
    public PointAdapter pointsAdapter;
    public RecyclerView textRecycler;
    public VoiceTextAdapter textAdapter;
    public View textPane;
    /**
     * The final segments of the running transcription, which replace the transcript at its end.
     */
    public ArrayList<SpeechSegment> textSegments = new ArrayList<>();
    public View loadingView;
    /**
     * The "nothing recognized" view, inflated from viewStubEmpty when first needed.
     */
    public View emptyView;
    public Menu optionsMenu;
    /**
     * Selected while the transcript is shown instead of the marks.
     */
    public View recognizerButton;
    public FileAudioRecorder fileRecorder;

    /**
     * toText: opened for the transcript (the list's action 10).
     */
    public static void start(Activity activity, int position, boolean toText) {
        Intent intent = new Intent(activity, AudioPlayActivity.class);
        intent.putExtra("position", position);
        intent.putExtra("to_text", toText);
        activity.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_audio_play);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setupToolbar(toolbar);
        toolbar.setNavigationOnClickListener(v -> onBackPressed());
        titleView = findViewById(R.id.tv_title);
        speedView = findViewById(R.id.tv_speed);
        audioPlayer = findViewById(R.id.audioPlayer);
        progressView = findViewById(R.id.audioProgressView);
        // A tap or a finished drag on the waveform seeks (fromUser is true only while dragging)
        progressView.setOnSeekBarChangeListener((position, duration, fromUser) -> {
            if (!fromUser) {
                // Keeps the play state: playing stays playing, paused stays paused.
                audioPlayer.seekTo(position, audioPlayer.isPlaying());
            }
        });
        audioPlayer.setOnProgressChangedListener((position, duration) -> {
            // Progress is ignored until the duration is known; the mark times are collected again
            // on each update, so edits show.
            if (duration > 0) {
                progressView.setDuration(duration, markTimes());
                progressView.setProgress(position);
            }
        });
        pointsRecycler = findViewById(R.id.rv_points);
        pointsRecycler.setLayoutManager(new LinearLayoutManagerWrapper(this));
        textRecycler = findViewById(R.id.recyclerView);
        textRecycler.setLayoutManager(new LinearLayoutManagerWrapper(this));
        textPane = findViewById(R.id.fl_text);
        loadingView = findViewById(R.id.ll_loading);
        recognizerButton = findViewById(R.id.ic_recognizer);
        // Toggles between the transcript and the marks.
        recognizerButton.setOnClickListener(v -> showText(!recognizerButton.isSelected()));

        speedView.setOnClickListener(v -> {
            // Wraps with modulo: from index 5 (0.75x) back to 0 (1x).
            speedIndex = (speedIndex + 1) % SPEEDS.length;
            audioPlayer.setSpeed(SPEEDS[speedIndex]);
            showSpeed();
        });
        // At either end, open returns false and the current recording keeps playing.
        findViewById(R.id.ic_previous).setOnClickListener(v -> open(position - 1));
        findViewById(R.id.ic_next).setOnClickListener(v -> open(position + 1));

        // With no recording at the given position, the screen closes at once.
        if (!open(getIntent().getIntExtra("position", 0))) {
            finish();
            return;
        }
        // Starts on the transcript when opened for it.
        showText(getIntent().getBooleanExtra("to_text", false));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.audio_play, menu);
        optionsMenu = menu;
        // The menu may be created after showText has run, so the same rule applies here: the
        // action shows only over the transcript and while no transcription runs.
        optionsMenu.setGroupVisible(R.id.group_to_text, recognizerButton.isSelected() && !isRecognizing());
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_to_text) {
            toText();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * The transcript (with the to-text action) or the marks.
     */
    public void showText(boolean text) {
        recognizerButton.setSelected(text);
        textPane.setVisibility(text ? View.VISIBLE : View.GONE);
        pointsRecycler.setVisibility(text ? View.GONE : View.VISIBLE);
        // Null until the menu is created; onCreateOptionsMenu then applies the same rule.
        if (optionsMenu != null) {
            optionsMenu.setGroupVisible(R.id.group_to_text, text && !isRecognizing());
        }
    }

    public boolean isRecognizing() {
        // No recorder, or one that has stopped, means idle.
        return fileRecorder != null && !fileRecorder.stopped;
    }

    /**
     * Transcribes the recording with the selected model; without one that is ready (online: with
     * the network and a sign-in, the recognizer renewing the token) the manager's checks show what
     * is missing.
     */
    public void toText() {
        OnlineSttConfig engine = RecognizerManager.getInstance().getActiveEngine();
        // && binds tighter than ||: a missing engine, or an online one without network (type -1)
        // or without a sign-in, goes to the checks.
        if (engine == null || engine.isOnline() && (AppUtils.getNetworkType() == -1
                || OnlineSttAccount.getInstance().openId == null)) {
            RecognizerManager.getInstance().checkBeforeStart(this);
            return;
        }
        // One transcription at a time; a second request is ignored.
        if (isRecognizing()) {
            return;
        }
        // Cleared before a new run, so results of an earlier run are not mixed in.
        textSegments.clear();
        fileRecorder = new FileAudioRecorder(engine.getPath(), engine.getLanguage(), new AudioListRefresher(this));
        // Known from the list, so the conversion need not read it from the file
        fileRecorder.durationMs = recording.getDuration();
        // When the conversion cannot start, the recorder is dropped, so isRecognizing stays false
        // and the action stays available.
        if (!fileRecorder.convertFile(recording.getPath())) {
            fileRecorder = null;
            return;
        }
        // While the run goes on, loading shows, the transcript and the empty view hide, and the
        // to-text action is hidden.
        loadingView.setVisibility(View.VISIBLE);
        textRecycler.setVisibility(View.GONE);
        if (emptyView != null) {
            emptyView.setVisibility(View.GONE);
        }
        if (optionsMenu != null) {
            optionsMenu.setGroupVisible(R.id.group_to_text, false);
        }
    }

    /**
     * Shows and plays the recording at this list position; false when there is none.
     */
    public boolean open(int position) {
        RecordingItem item = AppConfig.getInstance().getItem(position);
        if (item == null) {
            return false;
        }
        // Fields change only once the item is found, so a failed open keeps the current recording.
        this.position = position;
        recording = item;
        setTitle(item.getTitle());
        titleView.setText(item.getTitle());

        // Adapters are made anew for each recording opened.
        pointsAdapter = new PointAdapter(this, item.markers);
        pointsAdapter.listener = new IntPairCheck() {
            @Override
            public boolean onAction(int index, int action) {
                // Action 0 is a tap: seek to the mark and play.
                if (action == 0) {
                    audioPlayer.seekTo(recording.markers.get(index).timeMs, true);
                } else if (action == 1) {
                    // Delete: the file beside the recording and its row are written again
                    recording.markers.remove(index);
                    // Removal followed by a range change rebinds the rows after it, whose
                    // positions shifted.
                    pointsAdapter.notifyItemRemoved(index);
                    pointsAdapter.notifyItemRangeChanged(index, pointsAdapter.getItemCount());
                    // Written to disk, then the list row is flagged as edited, then the marks on
                    // the waveform are redrawn.
                    recording.writeInfo();
                    AppConfig.getInstance().markSegmentEdited(position);
                    progressView.setDuration(recording.getDuration(), markTimes());
                } else if (action == 2) {
                    EditTextDialog dialog = new EditTextDialog(AudioPlayActivity.this,
                            AppUtils.getStringRes(R.string.rename_title), recording.markers.get(index).getTitle());
                    dialog.callback = new AudioRenameCallback(AudioPlayActivity.this, index);
                    dialog.show();
                }
                // Every action counts as handled.
                return true;
            }
        };
        pointsRecycler.setAdapter(pointsAdapter);

        textAdapter = new VoiceTextAdapter(item.subtitles, true);
        textAdapter.listener = new IntPairCheck() {
            @Override
            public boolean onAction(int index, int action) {
                // Any action on a segment opens its editor with the segment's current text.
                EditTextDialog dialog = new EditTextDialog(AudioPlayActivity.this,
                        AppUtils.getStringRes(R.string.rename_title), recording.subtitles.get(index).text);
                dialog.callback = new AudioEditCallback(AudioPlayActivity.this, index);
                dialog.show();
                return true;
            }
        };
        textRecycler.setAdapter(textAdapter);

        // A zero duration is left for the player's first progress update to set.
        if (item.getDuration() > 0) {
            progressView.setDuration(item.getDuration(), markTimes());
        }
        progressView.setProgress(0);
        // Uses the cache; on a miss the file is read on a background thread.
        WaveDataCache.getInstance().loadWave(progressView.getWaveView(), item.getPath(), true);

        speedIndex = 0;
        showSpeed();
        audioPlayer.setSource(item.getPath(), true);
        return true;
    }

    public final ArrayList<Long> markTimes() {
        ArrayList<Long> times = new ArrayList<>();
        for (Marker marker : recording.markers) {
            times.add(marker.timeMs);
        }
        return times;
    }

    public final void showSpeed() {
        // Float text: 1.0x, 1.25x, 0.5x.
        speedView.setText(SPEEDS[speedIndex] + "x");
    }

    @Override
    public void onStop() {
        super.onStop();
        // Playback pauses whenever the screen is no longer visible.
        audioPlayer.pause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // A running transcription is cancelled along with the screen.
        if (isRecognizing()) {
            fileRecorder.cancelConvert();
        }
        audioPlayer.release();
    }
}
