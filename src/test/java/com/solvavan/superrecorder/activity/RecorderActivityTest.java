package com.solvavan.superrecorder.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import app.data.AppConfig;
import app.data.RecorderController;
import app.data.edit.RecordingItem;
import app.media.wave.AppPrefs;

import com.jkeasyvoice.recorder.R;
import com.solvavan.superrecorder.App;
import com.solvavan.superrecorder.MainActivity;
import com.solvavan.superrecorder.service.AudioRecorderService;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAudioRecord;

import testutil.Recordings;
import testutil.Wait;

/**
 * Recording from the recorder screen the launcher opens, with the host's microphone fed a tone.
 */
@RunWith(RobolectricTestRunner.class)
public class RecorderActivityTest {

    @Before
    public void setUp() {
        Recordings.reset();
        shadowOf(App.instance).grantPermissions(Manifest.permission.RECORD_AUDIO);
        AppPrefs.getInstance().prefs.edit().putBoolean("k_privacy_shown", true).apply();
    }

    @After
    public void tearDown() {
        ShadowAudioRecord.clearSource();
        Recordings.reset();
    }

    /**
     * The microphone: a 440 Hz tone, delivered at the pace a real one would.
     */
    static void microphone(int rate) {
        long[] sent = {0};
        long start = System.currentTimeMillis();
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInShortArray(short[] data, int offset, int size, boolean blocking) {
                long due = start + sent[0] * 1000 / rate;
                try {
                    Thread.sleep(Math.max(0, due - System.currentTimeMillis()));
                } catch (InterruptedException e) {
                    return 0;
                }
                for (int i = 0; i < size; i++, sent[0]++) {
                    data[offset + i] = (short) (8000 * Math.sin(2 * Math.PI * 440 * sent[0] / rate));
                }
                return size;
            }
        });
    }

    /**
     * Launches the app the way the launcher does and returns the screen it hands on to.
     */
    static RecorderActivity launch(Intent intent) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        Intent next = shadowOf(main).getNextStartedActivity();
        return Robolectric.buildActivity(RecorderActivity.class, next).setup().get();
    }

    /**
     * Runs the recorder service the screen started, as the system would.
     */
    static void runService() {
        Intent started = shadowOf(App.instance).getNextStartedService();
        assertEquals(AudioRecorderService.class.getName(), started.getComponent().getClassName());
        Robolectric.buildService(AudioRecorderService.class, started).create().startCommand(0, 1);
    }

    @Test
    public void recordsMarksAndSavesAWav() {
        AppPrefs.getInstance().prefs.edit().putInt("out_format_index", 4).apply();
        microphone(44100);
        RecorderActivity activity = launch(new Intent(Intent.ACTION_MAIN));

        activity.findViewById(R.id.btn_recorder).performClick();
        runService();
        RecorderController controller = RecorderController.getInstance();
        Wait.until(() -> controller.isRecording() && controller.recorder.getTotalElapsed() > 1200);
        activity.findViewById(R.id.btn_mark).performClick();
        Wait.until(() -> controller.recorder.getTotalElapsed() > 2000);
        activity.findViewById(R.id.btn_action).performClick();

        AppConfig config = AppConfig.getInstance();
        Wait.until(() -> config.recordings.size() == 1);
        RecordingItem item = config.getItem(0);
        assertTrue(item.getPath(), item.getPath().endsWith(".wav"));
        assertTrue("duration " + item.getDuration(), item.getDuration() >= 1900);
        assertEquals(1, item.markers.size());
    }

    @Test
    public void pausesResumesAndSavesUnderTheNameGiven() throws Exception {
        AppPrefs.getInstance().prefs.edit().putInt("out_format_index", 3)
                .putBoolean("ask_name_on_save", true).apply();
        microphone(44100);
        RecorderActivity activity = launch(new Intent(Intent.ACTION_MAIN));
        View record = activity.findViewById(R.id.btn_recorder);
        record.performClick();
        runService();
        RecorderController controller = RecorderController.getInstance();
        Wait.until(() -> controller.isRecording() && controller.recorder.getTotalElapsed() > 800);

        record.performClick();
        Wait.until(() -> controller.recorder.paused);
        long atPause = controller.recorder.getTotalElapsed();
        Thread.sleep(1000);
        assertTrue(controller.recorder.getTotalElapsed() - atPause < 100);
        record.performClick();
        Wait.until(() -> !controller.recorder.paused && controller.recorder.getTotalElapsed() > atPause + 800);

        // saving asks for the name, the recording paused meanwhile
        activity.findViewById(R.id.btn_action).performClick();
        AlertDialog dialog = Recordings.latest();
        assertTrue(controller.recorder.paused);
        ((EditText) dialog.findViewById(R.id.et_title)).setText("Interview");
        dialog.findViewById(R.id.tv_save).performClick();

        AppConfig config = AppConfig.getInstance();
        Wait.until(() -> config.recordings.size() == 1 && config.getItem(0).getPath().endsWith("Interview.mp3"));
        long duration = config.getItem(0).getDuration();
        assertTrue("duration " + duration, duration >= 1600 && duration < atPause + 2500);
        assertTrue(new File(config.getItem(0).getPath()).length() > 1000);
    }

    @Test
    public void discardingDeletesTheRecording() {
        AppPrefs.getInstance().prefs.edit().putInt("out_format_index", 4).apply();
        microphone(44100);
        RecorderActivity activity = launch(new Intent(Intent.ACTION_MAIN));
        activity.findViewById(R.id.btn_recorder).performClick();
        runService();
        RecorderController controller = RecorderController.getInstance();
        Wait.until(() -> controller.isRecording() && controller.recorder.getTotalElapsed() > 500);
        File file = controller.recordFile;

        activity.onBackPressed();
        Recordings.latest().getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        Wait.until(() -> !controller.isRecording() && !file.exists());
        Recordings.finishWork();
        assertEquals(0, AppConfig.getInstance().recordings.size());
    }
}
