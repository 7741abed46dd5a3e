/*
 * Drives the playback screen under Robolectric on recordings the test writes and registers itself.
 * One test opens a recording from the list and walks through play, pause, seek, speed, and
 * previous and next. Another checks the waveform of a compressed file decoded by the shadow
 * extractor and codec. A third renames and deletes marks, then checks them on disk and after the
 * app state is reloaded. Shared state is reset before and after each test, and the helpers advance
 * the main looper while the player thread runs in real time.
 */
package com.solvavan.superrecorder.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaFormat;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.data.AppConfig;
import app.data.edit.Marker;

import com.jkeasyvoice.recorder.R;
import com.solvavan.superrecorder.view.AudioProgressView;
import com.solvavan.superrecorder.view.WaveView;
import com.solvavan.superrecorder.view.player.simple.SimpleAudioPlayer;

import app.util.AppUtils;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import testutil.Recordings;
import testutil.Wait;

/**
 * Playing a recording the test saves, opened from the list: play, pause, seek, speed, next and
 * previous; renaming and deleting its marks.
 */
@RunWith(RobolectricTestRunner.class)
public class AudioPlayActivityTest {

    @Before
    public void setUp() {
        // Each test begins with no recordings or leftover app state.
        Recordings.reset();
    }

    @After
    public void tearDown() {
        // Resetting here as well keeps this test's files and singletons out of the next test
        // class.
        Recordings.reset();
    }

    /**
     * Moves the clock on in small steps (the player works on its own thread) until the condition
     * holds; fails after 10 s.
     */
    static void play(BooleanSupplier condition) throws InterruptedException {
        // The deadline uses real time, because the player's thread runs on the wall clock rather
        // than Robolectric's clock.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            // Moves the main looper's virtual clock on by 10 ms and runs whatever is due. The
            // short real sleep then lets the player thread make progress before the condition is
            // checked again.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(5);
        }
    }

    /**
     * Lets the player's thread catch up with what was asked.
     */
    static void settle() throws InterruptedException {
        // Twenty rounds add about 300 ms of virtual time and 200 ms of real time. There is no
        // condition to wait on here, so the number of rounds is fixed.
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(15));
            Thread.sleep(10);
        }
    }

    @Test
    public void playPauseSeekSpeedAndNext() throws Exception {
        // The older one with a mark at 5 s, as the recorder saves it
        File first = Recordings.wav("first", 20000);
        ArrayList<Marker> marks = new ArrayList<>();
        marks.add(new Marker(5000, "Mark 1"));
        // The saved duration of 20000 ms is what the player later reports, and the single mark at
        // 5000 ms is the one tapped below.
        AppConfig.getInstance().saveRecordInfo(first.getAbsolutePath(), 20000, 1_600_000_000_000L, marks, null, 0, 1);
        Recordings.saved(20500, "second");
        // Saving is asynchronous, so the list is only built once both recordings are counted.
        Wait.until(() -> AppConfig.getInstance().getRecordingCount() == 2);
        MyAudioActivity list = Robolectric.buildActivity(MyAudioActivity.class).setup().get();
        RecyclerView rows = list.findViewById(R.id.rv_audios);
        Recordings.titles(rows);
        // The list shows the newest recording first, so row 1 is "first", which the title check
        // below confirms.
        rows.getChildAt(1).performClick();
        // This is the intent the row click started; it is passed on so the player screen opens on
        // that recording.
        Intent open = shadowOf(list).getNextStartedActivity();
        ActivityController<AudioPlayActivity> controller = Robolectric.buildActivity(AudioPlayActivity.class, open).setup();
        AudioPlayActivity screen = controller.get();
        SimpleAudioPlayer player = screen.findViewById(R.id.audioPlayer);
        View playButton = screen.findViewById(R.id.ic_play);
        assertEquals("first", ((TextView) screen.findViewById(R.id.tv_title)).getText().toString());

        // It plays at once; the host's audio output takes the samples as fast as they come, so
        // the end comes soon: playback stops and goes back to the start
        play(() -> player.isPrepared() && !player.isPlaying());
        // When playback ends the duration is kept but the position goes back to 0.
        assertEquals(20000, player.getDuration());
        assertEquals(0, player.getPosition());

        // The waveform and the mark
        WaveView wave = ((AudioProgressView) screen.findViewById(R.id.audioProgressView)).getWaveView();
        Wait.until(() -> wave.samples != null);
        // The waveform is reduced to 300 values however long the recording is.
        assertEquals(300, wave.samples.length);
        assertTrue(wave.maxAmplitude > 4000);
        RecyclerView marksList = screen.findViewById(R.id.rv_points);
        assertEquals(Arrays.asList("Mark 1"), Recordings.titlesOf(marksList, R.id.tv_number));
        // Tapping a mark seeks to its time, 5000 ms, and starts playing from there.
        marksList.getChildAt(0).performClick();
        assertTrue(player.isPlaying());
        assertTrue(player.getPosition() >= 5000);
        play(() -> !player.isPlaying());

        // Play, pause: the position holds while paused
        playButton.performClick();
        assertTrue(player.isPlaying());
        playButton.performClick();
        assertFalse(player.isPlaying());
        settle();
        long paused = player.getPosition();
        settle();
        // Two settle rounds with an unchanged position show the paused player does not move on.
        assertEquals(paused, player.getPosition());

        // Seek with the seek bar while paused, then play on from there to the end
        SeekBar bar = screen.findViewById(R.id.seekBar);
        // These three calls stand in for a drag: start tracking, set the progress in milliseconds
        // (15000 of 20000), then release so the screen seeks.
        shadowOf(bar).getOnSeekBarChangeListener().onStartTrackingTouch(bar);
        bar.setProgress(15000);
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
        settle();
        assertEquals(15000, player.getPosition());
        // Seeking while paused leaves the player paused.
        assertFalse(player.isPlaying());
        playButton.performClick();
        assertTrue(player.isPlaying());
        assertTrue(player.getPosition() >= 15000);

        // Speed
        screen.findViewById(R.id.tv_speed).performClick();
        // A single tap moves the speed from 1.0x to 1.25x.
        assertEquals("1.25x", ((TextView) screen.findViewById(R.id.tv_speed)).getText().toString());
        // The speed is read from the underlying player's playback parameters, not only from the
        // label.
        assertEquals(1.25f, player.controller.backend.player.getPlaybackParameters().speed, 0);
        play(() -> !player.isPlaying());
        assertEquals(0, player.getPosition());

        // Previous and next go up and down the list (newest first); past the ends nothing changes
        screen.findViewById(R.id.ic_next).performClick();
        assertEquals("first", ((TextView) screen.findViewById(R.id.tv_title)).getText().toString());
        screen.findViewById(R.id.ic_previous).performClick();
        assertEquals("second", ((TextView) screen.findViewById(R.id.tv_title)).getText().toString());
        // Moving to another recording resets the speed label to 1.0x.
        assertEquals("1.0x", ((TextView) screen.findViewById(R.id.tv_speed)).getText().toString());
        play(player::isPrepared);
        assertEquals(20500, player.getDuration());

        // Leaving the screen releases the player
        controller.pause().stop().destroy();
        // Destroying the activity leaves the view's controller null, which shows the player was
        // released.
        assertEquals(null, player.controller);
    }

    @Test
    public void theWaveformOfACompressedRecordingShowsItsLoudness() throws Exception {
        // an AAC recording as the host's extractor and decoder give it: 3 s of a 440 Hz tone
        File wav = Recordings.wav("tone", 3000);
        File talk = new File(wav.getParent(), "talk.aac");
        // The 44-byte WAV header is dropped so the file holds only the raw 16-bit samples, which
        // the shadow extractor serves as the track's data.
        byte[] pcm = Arrays.copyOfRange(Files.readAllBytes(wav.toPath()), 44, (int) wav.length());
        Files.write(talk.toPath(), pcm);
        MediaFormat format = MediaFormat.createAudioFormat("audio/raw", 8000, 1);
        // The duration is given in microseconds: 3 s is 3,000,000.
        format.setLong(MediaFormat.KEY_DURATION, 3_000_000L);
        // The decoder copies each 160-byte input straight to its output, so the waveform is
        // computed from the original samples.
        ShadowMediaCodec.addDecoder("audio/raw", new ShadowMediaCodec.CodecConfig(160, 160, (in, out) -> out.put(in)));
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(talk.getAbsolutePath()), format, pcm);
        AppConfig.getInstance().saveRecordInfo(talk.getAbsolutePath(), 3000, talk.lastModified(), null, null, 0, 0);
        Wait.until(() -> AppConfig.getInstance().getRecordingCount() == 1);

        // Position 0 opens the only recording in the list.
        Intent open = new Intent(RuntimeEnvironment.getApplication(), AudioPlayActivity.class).putExtra("position", 0);
        ActivityController<AudioPlayActivity> controller = Robolectric.buildActivity(AudioPlayActivity.class, open).setup();
        WaveView wave = ((AudioProgressView) controller.get().findViewById(R.id.audioProgressView)).getWaveView();
        Wait.until(() -> wave.samples != null);
        // the tone's mean loudness, 8000 * 2 / pi, all through
        assertEquals(5093, wave.samples[0], 500);
        assertEquals(5093, wave.samples[299], 500);
        controller.pause().stop().destroy();
    }

    /**
     * The marks saved beside the recording, as "title@time"; null while the file is unreadable.
     */
    static List<String> savedMarks(File audio) {
        List<String> marks = new ArrayList<>();
        try {
            // Reads the marks file stored beside the recording.
            for (Marker marker : AppUtils.readParcelList(AppUtils.getPointsFile(audio), new int[2])) {
                marks.add(marker.title + "@" + marker.timeMs);
            }
        } catch (java.io.IOException e) {
            // Null never equals the expected list, so callers keep polling while the file is
            // missing or half written instead of failing.
            return null;
        }
        return marks;
    }

    @Test
    public void renameAndDeleteAMark() throws Exception {
        File talk = Recordings.wav("talk", 20000);
        ArrayList<Marker> marks = new ArrayList<>();
        marks.add(new Marker(5000, "Mark 1"));
        marks.add(new Marker(9000, "Mark 2"));
        // Two marks, at 5000 and 9000 ms, so the rows can be told apart after the rename and the
        // delete.
        AppConfig.getInstance().saveRecordInfo(talk.getAbsolutePath(), 20000, talk.lastModified(), marks, null, 0, 2);
        Wait.until(() -> AppConfig.getInstance().getRecordingCount() == 1);
        Intent open = new Intent(RuntimeEnvironment.getApplication(), AudioPlayActivity.class).putExtra("position", 0);
        ActivityController<AudioPlayActivity> controller = Robolectric.buildActivity(AudioPlayActivity.class, open).setup();
        RecyclerView marksList = controller.get().findViewById(R.id.rv_points);
        Recordings.titlesOf(marksList, R.id.tv_number);

        // Rename the first mark from its menu
        marksList.getChildAt(0).findViewById(R.id.ic_item_more).performClick();
        // Picks the rename entry from the popup menu the more button opened.
        ManagerTagActivityTest.clickPopup(R.string.rename_title);
        ((EditText) Recordings.latest().findViewById(R.id.et_title)).setText("Intro");
        // Confirming the dialog applies the new title.
        Recordings.latest().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(Arrays.asList("Intro", "Mark 2"), Recordings.titlesOf(marksList, R.id.tv_number));
        // The file is written asynchronously, so the test polls until it has the new title at the
        // mark's unchanged time.
        Wait.until(() -> Arrays.asList("Intro@5000", "Mark 2@9000").equals(savedMarks(talk)));

        // Delete the second one
        marksList.getChildAt(1).findViewById(R.id.ic_item_more).performClick();
        ManagerTagActivityTest.clickPopup(R.string.delete);
        assertEquals(Arrays.asList("Intro"), Recordings.titlesOf(marksList, R.id.tv_number));
        Wait.until(() -> Arrays.asList("Intro@5000").equals(savedMarks(talk)));
        controller.pause().stop().destroy();

        // The app started again reads them back
        Recordings.reset();
        AppConfig.getInstance();
        Recordings.finishWork();
        assertEquals(1, AppConfig.getInstance().getItem(0).markers.size());
        assertEquals("Intro", AppConfig.getInstance().getItem(0).markers.get(0).title);
    }
}
