/*
 * Applies pitch, tempo and rate changes to a recording and lets the user undo, save or discard the
 * results. Sliders or preset buttons set the three values, and the done button renders a new WAV
 * file on a worker thread: it decodes the source with MediaCodec, runs the PCM through SoundTouch
 * and writes the result to a numbered file in the recorder directory. Each render pushes an
 * EditState onto a history stack whose bottom entry is the untouched source, and undo steps back
 * through that stack, deleting each file it pops. Save rescales marker and subtitle times by the
 * ratio of the two durations before storing them with the output path. Back deletes every rendered
 * file.
 */
package com.solvavan.superrecorder.activity;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import app.util.AppUtils;
import app.adapter.SoundListAdapter;
import app.data.AppConfig;
import app.data.edit.Marker;
import app.data.edit.RecordingItem;
import app.data.sign.SpeechSegment;
import app.media.convert.encode.WavEncoder;
import app.media.wave.AppPrefs;
import app.media.wave.GridSpacingDecoration;
import app.media.wave.WaveDataCache;
import app.sound.EditState;
import app.sound.SoundItem;

import com.google.android.flexbox.FlexboxLayoutManager;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.slider.Slider;
import com.jkeasyvoice.recorder.R;
import com.smp.soundtouchandroid.SoundTouch;
import com.welnedor.billing.ProfessionalActivity;
import com.solvavan.superrecorder.view.AudioProgressView;
import com.solvavan.superrecorder.view.player.simple.SimpleAudioPlayer;

import app.common.BillingChecker;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.Stack;
import java.util.concurrent.Executors;

public class VoiceChangeActivity extends BaseActivity implements SoundListAdapter.OnSoundSelectedListener, View.OnClickListener, Toolbar.OnMenuItemClickListener {

    public AudioProgressView audioProgress;
    public SimpleAudioPlayer player;
    public String path;
    public Slider pitchSlider, tempoSlider, rateSlider;
    public SoundListAdapter adapter;
    public List<SoundItem> presets = new ArrayList<>();
    public View doneButton;
    public Toolbar toolbar;
    /**
     * Render states, oldest first. The entry pushed in onCreate is the source file with neutral
     * values, and onBackPressed pops down to it but never removes it.
     */
    public Stack<EditState> history = new Stack<>();
    /**
     * Path of the newest kept render. It stays null until a render succeeds, and save does nothing
     * while it is empty.
     */
    public String outputPath;
    public ArrayList<SpeechSegment> texts;
    /**
     * Marker count received with the recording, passed back unchanged to saveEditState.
     */
    public int pointIndex;
    public ArrayList<Marker> points;
    /**
     * Current slider values. The worker reads them when it builds SoundTouch and again when it
     * pushes the finished state.
     */
    public float pitch, tempo, rate;
    /**
     * Index of the preset the current values came from, or -1 once the user drags any slider.
     */
    public int selectedIndex = -1;

    /**
     * Opens the editor only when an open id is stored and BillingChecker.isLimited() is false;
     * otherwise the ProfessionalActivity screen is shown. The recording's path, marker count,
     * markers and subtitles travel as extras under the keys that onCreate reads.
     */
    public static void start(Activity activity, RecordingItem item) {
        if (TextUtils.isEmpty(AppPrefs.getInstance().getOpenId()) || BillingChecker.isLimited()) {
            ProfessionalActivity.start(activity);
        } else {
            Intent intent = new Intent(activity, VoiceChangeActivity.class);
            intent.putExtra("path", item.getPath());
            intent.putExtra("point_index", item.markCount);
            intent.putParcelableArrayListExtra("points", item.markers);
            intent.putParcelableArrayListExtra("text", item.subtitles);
            activity.startActivity(intent);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_voice_change);
        Intent intent = getIntent();
        path = intent.getStringExtra("path");
        if (path == null) {
            finish();
            return;
        }
        texts = intent.getParcelableArrayListExtra("text");
        points = intent.getParcelableArrayListExtra("points");
        // The default applies only when the extra is absent, and it is taken before a missing list
        // is replaced. So with no markers list it is 0, and with a list of 3 markers it is 3.
        pointIndex = intent.getIntExtra("point_index", points == null ? 0 : points.size());
        if (points == null) points = new ArrayList<>();
        if (texts == null) texts = new ArrayList<>();

        toolbar = findViewById(R.id.toolbar);
        setTitle(R.string.voice_change);
        toolbar.setNavigationOnClickListener(v -> onBackPressed());
        toolbar.setOnMenuItemClickListener(this);

        // Base entry: the source file with pitch 0, tempo 1, rate 1 and no preset.
        history.push(new EditState(path, 0, 1, 1, -1));

        audioProgress = findViewById(R.id.audioProgressView);
        player = findViewById(R.id.audioPlayer);

        WaveDataCache.getInstance().loadWave(
                audioProgress.getWaveView(), path, true);
        long total = AppUtils.getAudioDuration(path);
        audioProgress.setDuration(total, null);
        audioProgress.setOnSeekBarChangeListener((current, max, fromUser) -> {
            if (!fromUser) {
                player.seekTo(current);
            }
        });

        player.setLoop(true);
        player.setSource(path, true);
        player.setOnProgressChangedListener((current, max) -> {
            audioProgress.setDuration(max, null);
            audioProgress.setProgress(current);
        });

        pitchSlider = findViewById(R.id.voice_change_param_pitch);
        tempoSlider = findViewById(R.id.voice_change_param_tempo);
        rateSlider = findViewById(R.id.voice_change_param_rate);

        pitch = pitchSlider.getValue();
        tempo = tempoSlider.getValue();
        rate = rateSlider.getValue();
        // Done is enabled only while some value differs from neutral (pitch 0, tempo 1, rate 1);
        // for example, rate 0.9 alone enables it. A drag clears the preset choice, while
        // programmatic setValue calls report fromUser false and leave selectedIndex alone.
        pitchSlider.addOnChangeListener((slider, value, fromUser) -> {
            pitch = value;
            doneButton.setEnabled(pitch != 0 || tempo != 1 || rate!= 1 );
            if (fromUser) {
                selectedIndex = -1;
            }
        });
        tempoSlider.addOnChangeListener((slider, value, fromUser) -> {
            tempo = value;
            doneButton.setEnabled(pitch != 0 || tempo != 1 || rate!= 1 );
            if (fromUser) {
                selectedIndex = -1;
            }
        });
        rateSlider.addOnChangeListener((slider, value, fromUser) -> {
            rate = value;
            doneButton.setEnabled(pitch != 0 || tempo != 1 || rate!= 1 );
            if (fromUser) {
                selectedIndex = -1;
            }
        });
        RecyclerView recyclerView = findViewById(R.id.voice_change_recommended);
        recyclerView.setLayoutManager(new FlexboxLayoutManager(this));
        adapter = new SoundListAdapter();
        adapter.listener = this;
        recyclerView.addItemDecoration(new GridSpacingDecoration(this, 8));
        recyclerView.setAdapter(adapter);

        presets.add(new SoundItem(getString(R.string.sound_female), 6, 1, 1));
        presets.add(new SoundItem(getString(R.string.sound_male), -6, 1, 1));
        presets.add(new SoundItem(getString(R.string.sound_robot), -9, 1, 0.9f));
        presets.add(new SoundItem(getString(R.string.sound_girl), 12, 1, 1f));
        presets.add(new SoundItem(getString(R.string.sound_minions), 9, 1.2f, 1.5f));
        presets.add(new SoundItem(getString(R.string.sound_old_man), -3, 1, 0.68f));
        adapter.submitList(presets);

        doneButton = findViewById(R.id.voice_change_done);
        doneButton.setOnClickListener(this);
    }

    @Override
    public void onSoundSelected(int index) {
        // selectedIndex is set before the sliders move. Their listeners see fromUser false, so the
        // choice survives the three setValue calls.
        selectedIndex = index;
        SoundItem item = presets.get(index);
        pitchSlider.setValue(item.pitch);
        tempoSlider.setValue(item.tempo);
        rateSlider.setValue(item.rate);
    }

    @Override
    public boolean onMenuItemClick(MenuItem menuItem) {
        int id = menuItem.getItemId();
        if (id == R.id.undo) {
            // The top entry is the current render: it is popped and its file deleted, and the
            // entry below supplies the sliders, the highlighted preset, the waveform and the
            // player source. The player is released before the file is deleted.
            player.release();
            EditState state = history.pop();
            new File(state.path).delete();
            state = history.peek();
            pitchSlider.setValue(state.pitch);
            tempoSlider.setValue(state.tempo);
            rateSlider.setValue(state.rate);

            int index = state.index;
            int count = presets.size();
            for (int i = 0; i < count; i++) {
                // Only the preset whose position equals the restored index is marked, so index -1
                // clears every mark.
                presets.get(i).selected = i == index;
            }
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }

            outputPath = state.path;
            WaveDataCache.getInstance().loadWave(
                    audioProgress.getWaveView(), outputPath, true);
            player.setSource(outputPath, true);

            // Once only the base entry is left, both toolbar items are hidden; a successful render
            // shows them again.
            if (history.size() == 1) {
                menuItem.setVisible(false);
                toolbar.getMenu().getItem(1).setVisible(false);
            }
        } else if (id == R.id.save) {
            if (TextUtils.isEmpty(outputPath)) {
                return true;
            }

            // Durations are read off the UI thread, and if either one is 0 the times are left
            // unscaled. Example: a source of 10000 ms and an output of 12500 ms give a ratio of
            // 1.25. A marker at 4000 ms then moves to 5000 ms, and a subtitle spanning 2000–3000
            // ms becomes 2500–3750.
            Executors.newSingleThreadExecutor().execute(() -> {
                long oldTime = AppUtils.getAudioDuration(path);
                long newTime = AppUtils.getAudioDuration(outputPath);
                if (oldTime != 0 && newTime != 0) {
                    float ratio = newTime * 1.0f / oldTime;
                    for (Marker mark : points) {
                        mark.timeMs = (long) (mark.timeMs * ratio);
                    }
                    for (SpeechSegment txt : texts) {
                        txt.startTime = (int) (txt.startTime * ratio);
                        txt.endTime = (int) (txt.endTime * ratio);
                    }
                }
                AppConfig.getInstance().saveEditState(outputPath, points, pointIndex, texts);
                // The activity finishes only after the edit state is stored.
                runOnUiThread(this::finish);
            });
        }
        return true;
    }

    @Override
    public void onBackPressed() {
        // Every rendered file is deleted and only the base entry, whose path is the original
        // recording, is kept, so leaving by back discards all renders. Save finishes without this
        // step, so its output stays on disk.
        while (history.size() > 1) {
            EditState state = history.pop();
            new File(state.path).delete();
        }
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        player.release();
        // Takes the source file name without its extension. Example: /a/rec.m4a gives /rec, and
        // the loop tries rec(1).wav, rec(2).wav and so on in the recorder directory until it finds
        // a free name.
        int index = path.lastIndexOf(".");
        String barePath = path;
        if (index != -1) {
            barePath = barePath.substring(0, index);
        }
        index = path.lastIndexOf("/");
        if (index != -1) {
            barePath = barePath.substring(index);
        }
        File dir = AppUtils.getRecorderDir();
        index = 0;
        File outputFile;
        do {
            outputFile = new File(dir, barePath + BillingChecker.newBuilder("(").append(++index).append(")").toString() + ".wav");
        } while (outputFile.exists());
        String newPath = outputFile.getAbsolutePath();

        // The dialog cannot be cancelled and stays up until the worker posts back to the UI
        // thread.
        final AlertDialog dialog = new MaterialAlertDialogBuilder(this)
                .setView(R.layout.layout_processing)
                .setTitle(R.string.processing)
                .setCancelable(false)
                .create();
        dialog.show();
        Executors.newSingleThreadExecutor().execute(() -> {
            MediaExtractor extractor = new MediaExtractor();
            boolean success = false;
            try {
                // Every render decodes the original path, not the previous output, so settings
                // never build on an earlier render. The first track whose MIME type starts with
                // audio/ is the one used.
                extractor.setDataSource(path);
                int trackCount = extractor.getTrackCount();
                int audioTrackIndex = -1;
                for (int i = 0; i < trackCount; i++) {
                    MediaFormat format = extractor.getTrackFormat(i);
                    String mime = format.getString(MediaFormat.KEY_MIME);
                    if (mime != null && mime.startsWith("audio/")) {
                        audioTrackIndex = i;
                        break;
                    }
                }

                // With no audio track, the worker returns here before any file is created or any
                // history is pushed.
                if (audioTrackIndex == -1) return;

                MediaFormat format = extractor.getTrackFormat(audioTrackIndex);
                String mime = format.getString(MediaFormat.KEY_MIME);
                if (mime == null) return;

                // These two values also go into the WAV header. Example: rate 0.9 gives SoundTouch
                // a tempo of tempo × 0.9 and adds 12·log2(0.9) ≈ −1.82 semitones, so a pitch of −9
                // becomes about −10.82.
                int channelCount = format.getInteger(MediaFormat.KEY_CHANNEL_COUNT);
                int sampleRate = format.getInteger(MediaFormat.KEY_SAMPLE_RATE);

                // The rate scales tempo and pitch together (0.5 plays at half speed an octave
                // lower). The channel count and sample rate come from the decoded track.
                SoundTouch soundTouch = new SoundTouch(0, channelCount, sampleRate, 2, tempo * rate,
                        pitch + (float) (12 * Math.log(rate) / Math.log(2)));
                MediaCodec decoder = MediaCodec.createDecoderByType(mime);
                decoder.configure(format, null, null, 0);
                decoder.start();

                // The header is written last, by seeking back to 0 once the data length is known.
                RandomAccessFile wavOutput = new RandomAccessFile(newPath, "rw");
                wavOutput.write(new byte[44]); // 占位，WAV 文件头

                extractor.selectTrack(audioTrackIndex);
                int maxBufferSize = 722400;
                // getInteger throws when the format has no KEY_MAX_INPUT_SIZE, and then the
                // default above stays.
                try {
                    maxBufferSize = format.getInteger(MediaFormat.KEY_MAX_INPUT_SIZE);
                } catch (Exception e) {
                    // keep the default buffer size
                }
                // Staging buffer for extractor samples; each sample is copied from here into the
                // decoder's own input buffer.
                ByteBuffer inputSampleBuffer = ByteBuffer.allocateDirect(maxBufferSize);
                int timeoutUs = 10000;

                MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
                boolean eosDecoder = false;
                boolean eosExtractor = false;
                int totalDataLength = 0;

                // Input is fed until the extractor runs dry; after that the loop only drains
                // output until the decoder flags end of stream. When no input buffer is free, the
                // pass goes on to drain output, which frees one.
                while (!eosDecoder) {
                    feed:
                    if (!eosExtractor) {
                        int inputIndex = decoder.dequeueInputBuffer(timeoutUs);
                        if (inputIndex < 0) {
                            break feed;
                        }
                        ByteBuffer buffer = decoder.getInputBuffer(inputIndex);
                        if (buffer == null) {
                            break feed;
                        }
                        // readSampleData returns -1 past the last sample. An empty buffer flagged
                        // end of stream is then queued once, and feeding stops.
                        int size = extractor.readSampleData(inputSampleBuffer, 0);
                        long time = extractor.getSampleTime();
                        int flags = extractor.getSampleFlags();
                        if (size == -1) {
                            decoder.queueInputBuffer(inputIndex, 0, 0, 0L, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                            eosExtractor = true;
                        } else {
                            inputSampleBuffer.position(0);
                            inputSampleBuffer.limit(size);
                            byte[] copy = new byte[size];
                            inputSampleBuffer.get(copy);
                            buffer.clear();
                            buffer.put(copy, 0, size);
                            decoder.queueInputBuffer(inputIndex, 0, size, time, flags);
                            extractor.advance();
                        }
                    }

                    int outIndex = decoder.dequeueOutputBuffer(info, timeoutUs);
                    if (outIndex >= 0) {
                        ByteBuffer outputBuffer = decoder.getOutputBuffer(outIndex);
                        if (outputBuffer != null) {
                            outputBuffer.position(info.offset);
                            outputBuffer.limit(info.offset + info.size);

                            byte[] pcmData = new byte[info.size];
                            outputBuffer.get(pcmData);

                            // Decoded PCM goes into SoundTouch, and at most info.size processed
                            // bytes come back. Whatever SoundTouch cannot return yet stays
                            // buffered inside it until the flush after the loop.
                            SoundTouch.putBytes(soundTouch.track, pcmData, pcmData.length);

                            byte[] pcmOut = new byte[info.size];
                            int length = SoundTouch.getBytes(soundTouch.track, pcmOut, pcmOut.length);
                            wavOutput.write(pcmOut, 0, length);
                            // This count of bytes actually written becomes the data length in the
                            // header.
                            totalDataLength += length;
                            decoder.releaseOutputBuffer(outIndex, false);
                            if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                                eosDecoder = true;
                            }
                        }
                    }
                }

                // What SoundTouch still holds (all of a slowed-down tail) is flushed and written
                // before the track is cleared.
                SoundTouch.finish(soundTouch.track, 2048);
                byte[] rest = new byte[8192];
                for (int n; (n = SoundTouch.getBytes(soundTouch.track, rest, rest.length)) > 0; totalDataLength += n) {
                    wavOutput.write(rest, 0, n);
                }
                SoundTouch.clearBytes(soundTouch.track);
                wavOutput.seek(0);
                // Byte rate assumes 2 bytes per sample, so 44100 Hz stereo gives 44100 × 2 × 2 =
                // 176400.
                wavOutput.write(WavEncoder.wavHeader(totalDataLength, sampleRate, channelCount, sampleRate * channelCount * 2));
                wavOutput.close();

                decoder.stop();
                decoder.release();
                extractor.unselectTrack(audioTrackIndex);
                extractor.release();
                // The state is pushed from the worker thread, using the field values as they are
                // at this point.
                history.push(new EditState(newPath, pitch, tempo, rate, selectedIndex));
                outputPath = newPath;
                success = true;
            } catch (IOException e) {
                e.printStackTrace();
                new File(newPath).delete();
            }

            boolean finalSuccess = success;
            runOnUiThread(() -> {
                dialog.dismiss();

                // Only a successful render replaces the waveform and the player source and shows
                // the undo and save items.
                if (finalSuccess) {
                    WaveDataCache.getInstance().loadWave(audioProgress.getWaveView(), newPath, true);
                    player.setSource(newPath, true);

                    toolbar.getMenu().getItem(0).setVisible(true);
                    toolbar.getMenu().getItem(1).setVisible(true);
                }
            });
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // player is null when onCreate returned early because the path extra was missing.
        if (player != null) {
            player.release();
        }
    }
}
