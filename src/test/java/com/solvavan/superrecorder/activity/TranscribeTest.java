/*
 * Drives the player screen through transcribing a saved recording with the offline recognizer
 * under Robolectric. setUp stores a recognizer mode row, waits until the mode manager sees it, and
 * selects it. Each test then writes a WAV with saved, opens AudioPlayActivity with openToText,
 * clicks the to-text menu item and waits for the loading view to hide before checking the list on
 * screen and the text file beside the recording. Recordings.reset runs before and after every
 * test, and saved's wait for a recording count of exactly one depends on that.
 */
package com.solvavan.superrecorder.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import app.data.AppConfig;
import app.data.sign.SpeechSegment;
import app.recognizer.mode.ModeSelector;
import app.recognizer.mode.RecognizerModeManager;
import app.util.AppUtils;

import com.jkeasyvoice.recorder.R;
import com.solvavan.superrecorder.App;
import com.solvavan.superrecorder.dao.data.RecognizerMode;
import com.solvavan.superrecorder.helper.MyDatabase;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import server.ModelService;
import testutil.Recordings;
import testutil.Speech;
import testutil.Wait;

/**
 * Transcribing a saved recording from the player with the offline model (the org.kaldi stand-in
 * over pocketsphinx): the to-text action, the words shown and saved beside the recording.
 */
@RunWith(RobolectricTestRunner.class)
public class TranscribeTest {

    @Before
    public void setUp() throws Exception {
        Recordings.reset();
        // The offline model downloaded and chosen earlier on the model screen
        RecognizerMode mode = new RecognizerMode(2, ModelService.MODEL_DIR, "English (pocketsphinx)", 1, "1", 0, 5);
        // The DAO insert runs on its own thread, off the main thread. The join makes the row
        // written before the wait below starts polling.
        Thread insert = new Thread(() -> MyDatabase.getDatabase(App.instance).recognizerModeDao().insert(mode));
        insert.start();
        insert.join();
        // The manager sees the new row only after a delay, so this polls for getMode(2, 1).
        // Selecting sooner could hand selectMode a null.
        Wait.until(() -> RecognizerModeManager.getInstance().getMode(2, 1) != null);
        ModeSelector.getInstance().selectMode(RecognizerModeManager.getInstance().getMode(2, 1));
    }

    @After
    public void tearDown() {
        Recordings.reset();
    }

    /**
     * A 16-bit mono WAV of the samples, registered as a saved recording.
     */
    public static File saved(String name, short[] samples, int rate) throws Exception {
        File file = new File(AppUtils.getRecorderDir(), name + ".wav");
        // The size is a 44-byte header plus two bytes per 16-bit sample, so 16000 samples take
        // 32044 bytes. WAV fields are little-endian, hence the byte order.
        ByteBuffer b = ByteBuffer.allocate(44 + samples.length * 2).order(ByteOrder.LITTLE_ENDIAN);
        // The RIFF size counts everything after its own eight bytes: 36 header bytes plus the
        // data, so 32036 for 32000 data bytes.
        b.put("RIFF".getBytes()).putInt(36 + samples.length * 2).put("WAVE".getBytes());
        // A 16-byte fmt chunk: format 1 (PCM), one channel, the rate, a byte rate of rate * 2 and
        // a block align of 2 for mono 16-bit, then 16 bits per sample.
        b.put("fmt ".getBytes()).putInt(16).putShort((short) 1).putShort((short) 1)
                .putInt(rate).putInt(rate * 2).putShort((short) 2).putShort((short) 16);
        b.put("data".getBytes()).putInt(samples.length * 2);
        for (short s : samples) {
            b.putShort(s);
        }
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(b.array());
        }
        // The duration is in milliseconds: 32000 samples at 16000 Hz give 2000. The long literal
        // keeps the product from overflowing int for long recordings.
        AppConfig.getInstance().saveRecordInfo(file.getAbsolutePath(), samples.length * 1000L / rate,
                file.lastModified(), null, null, 0, 0);
        // The info is registered asynchronously. Counting exactly one means each test may save
        // only one recording.
        Wait.until(() -> AppConfig.getInstance().getRecordingCount() == 1);
        return file;
    }

    public static AudioPlayActivity openToText() {
        // Position 0 is the single recording saved by the test. The to_text extra opens the screen
        // on the transcript rather than the marks.
        Intent open = new Intent(RuntimeEnvironment.getApplication(), AudioPlayActivity.class)
                .putExtra("position", 0).putExtra("to_text", true);
        ActivityController<AudioPlayActivity> controller = Robolectric.buildActivity(AudioPlayActivity.class, open).setup();
        // Idling the main looper runs the work the activity posted during setup, so the views are
        // settled before any assertion.
        shadowOf(Looper.getMainLooper()).idle();
        return controller.get();
    }

    /**
     * Each segment's text is followed by one space and the whole is lower-cased, so "Old words."
     * becomes "old words. ". The trailing space is part of the exact comparisons below.
     */
    static String words(List<SpeechSegment> segments) {
        StringBuilder text = new StringBuilder();
        for (SpeechSegment segment : segments) {
            text.append(segment.text).append(' ');
        }
        return text.toString().toLowerCase();
    }

    @Test
    public void theRecordingIsTranscribedShownAndSaved() throws Exception {
        File talk = saved("talk", Speech.say("see you tomorrow"), 16000);
        AudioPlayActivity screen = openToText();
        // Opened for the text: the transcript instead of the marks, with the to-text action
        assertTrue(screen.findViewById(R.id.ic_recognizer).isSelected());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.fl_text).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.rv_points).getVisibility());
        assertTrue(screen.optionsMenu.findItem(R.id.action_to_text).isVisible());

        shadowOf(screen).clickMenuItem(R.id.action_to_text);
        // While the run is in progress, the loading view shows and the action is hidden. Its
        // hiding again is what the wait takes as the end of the run.
        assertEquals(View.VISIBLE, screen.loadingView.getVisibility());
        assertFalse(screen.optionsMenu.findItem(R.id.action_to_text).isVisible());
        Wait.until(() -> screen.loadingView.getVisibility() == View.GONE);

        RecyclerView text = screen.findViewById(R.id.recyclerView);
        List<String> shown = Recordings.titlesOf(text, R.id.tv_msg);
        // A containment check on one word, with the shown list as the failure message, so a
        // slightly different recognition of the other words still passes.
        assertTrue(shown.toString(), String.join(" ", shown).toLowerCase().contains("tomorrow"));
        assertTrue(screen.optionsMenu.findItem(R.id.action_to_text).isVisible());
        // Saved beside the recording, as the list and the search read it
        File side = AppUtils.getTextFile(talk);
        // The side file is written in the background, so it is polled rather than read once.
        Wait.until(() -> words(AppUtils.readLines(side.getAbsolutePath())).contains("tomorrow"));
        assertEquals(side.getAbsolutePath(), AppConfig.getInstance().getItem(0).audio.getTextPath());
    }

    /**
     * Nothing is heard in a quiet recording: the empty view shows and the transcript it had is
     * kept, on the screen and beside the recording.
     */
    @Test
    public void quietKeepsTheOldTranscript() throws Exception {
        // 32000 zero samples are two seconds of silence at 16 kHz.
        File quiet = saved("quiet", new short[16000 * 2], 16000);
        SpeechSegment old = new SpeechSegment();
        old.isFinished = true;
        old.text = "Old words.";
        old.endTime = 1000;
        // The old transcript is added to the first item and written out before the screen opens,
        // so there is something to keep.
        AppConfig.getInstance().getItem(0).subtitles.add(old);
        AppConfig.getInstance().getItem(0).writeTextFile();
        File side = AppUtils.getTextFile(quiet);
        Wait.until(() -> words(AppUtils.readLines(side.getAbsolutePath())).equals("old words. "));
        AudioPlayActivity screen = openToText();
        // The empty view is only set once its stub is inflated. Afterwards the stub id finds
        // nothing, because an inflated ViewStub replaces itself in the layout.
        assertEquals(null, screen.emptyView);

        shadowOf(screen).clickMenuItem(R.id.action_to_text);
        Wait.until(() -> screen.loadingView.getVisibility() == View.GONE);
        assertEquals(View.VISIBLE, screen.emptyView.getVisibility());
        assertEquals(null, screen.findViewById(R.id.viewStubEmpty));
        assertEquals(Arrays.asList("Old words."), Recordings.titlesOf(screen.findViewById(R.id.recyclerView), R.id.tv_msg));
        Recordings.finishWork();
        // This is checked once, after Recordings.finishWork, rather than polled. The expected text
        // equals what the file already held, so a wait would pass at once.
        assertEquals("old words. ", words(AppUtils.readLines(side.getAbsolutePath())));
    }
}
