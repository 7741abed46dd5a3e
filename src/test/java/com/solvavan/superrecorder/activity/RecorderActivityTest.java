/*
 * Runs the recorder screen end to end under Robolectric: the app is launched through MainActivity,
 * the AudioRecorderService it starts is built and started by hand, and ShadowAudioRecord is fed a
 * generated sound at real-time pace, so the recorder's elapsed time follows the wall clock. The
 * helpers are used in a fixed order: microphone sets the source, launch opens the screen,
 * recording runs any pending service and waits for a length, and saved waits for the single listed
 * recording. The tests cover output formats, pause, naming, discard, shortcut and tile starts,
 * rotation, recovery of an interrupted file, live transcript, call and battery handling, device
 * audio, the pro popup and first-launch permissions.
 */
package com.solvavan.superrecorder.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Notification;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import app.data.AppConfig;
import app.data.RecorderController;
import app.data.RecordingSaver;
import app.data.edit.RecordingItem;
import app.media.wave.AppPrefs;
import app.net.MessageDispatcher;
import app.util.AppUtils;

import com.jkeasyvoice.recorder.R;
import com.solvavan.superrecorder.App;
import com.solvavan.superrecorder.MainActivity;
import com.solvavan.superrecorder.service.AudioRecorderService;
import com.solvavan.superrecorder.service.RecorderTileService;

import java.io.File;
import java.util.Arrays;
import java.io.RandomAccessFile;
import java.util.concurrent.Semaphore;

import android.widget.CheckBox;
import androidx.recyclerview.widget.RecyclerView;
import app.data.sign.RecognizerManager;
import app.recognizer.mode.ModeSelector;
import app.recognizer.mode.RecognizerModeManager;
import com.solvavan.superrecorder.dao.data.RecognizerMode;
import android.os.BatteryManager;
import android.telephony.TelephonyManager;
import android.view.WindowManager;
import com.google.android.material.tabs.TabLayout;
import com.welnedor.billing.ProfessionalActivity;
import android.os.Looper;
import android.widget.TextView;
import java.time.Duration;
import android.app.Activity;
import android.os.Binder;
import android.os.Bundle;
import android.os.Parcel;
import org.robolectric.shadows.ShadowActivity;
import android.media.AudioManager;
import android.media.audiopolicy.AudioPolicy;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAudioManager;
import org.robolectric.util.ReflectionHelpers;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.RuntimeEnvironment;
import android.media.MediaMetadataRetriever;

import server.ModelService;
import testutil.Speech;
import testutil.Recordings;
import testutil.Wait;

/**
 * Recording from the recorder screen the launcher opens, with the host's microphone fed a tone.
 */
@RunWith(RobolectricTestRunner.class)
public class RecorderActivityTest {

    @Before
    public void setUp() {
        // Granting the microphone and marking the privacy notice as shown lets launch reach the
        // recorder without first-launch dialogs; the first-launch test sets both back.
        Recordings.reset();
        shadowOf(App.instance).grantPermissions(Manifest.permission.RECORD_AUDIO);
        AppPrefs.getInstance().prefs.edit().putBoolean("k_privacy_shown", true).apply();
    }

    @After
    public void tearDown() throws Exception {
        // no capture thread of this test may post to the next one's main thread
        RecorderController controller = RecorderController.instance;
        // A capture still running is cancelled, then given half a second and finishWork to wind
        // down before the source is cleared and shared state reset.
        if (controller != null && controller.isRecording()) {
            controller.cancelRecording();
            Thread.sleep(500);
            Recordings.finishWork();
        }
        ShadowAudioRecord.clearSource();
        Recordings.reset();
    }

    /**
     * The microphone: a 440 Hz tone, delivered at the pace a real one would.
     */
    static void microphone(int rate) {
        // One second of samples: at 44100 Hz, sample i is 8000·sin(2π·440·i/44100), a tone whose
        // peak stays well inside the short range; it is looped.
        short[] tone = new short[rate];
        for (int i = 0; i < rate; i++) {
            tone[i] = (short) (8000 * Math.sin(2 * Math.PI * 440 * i / rate));
        }
        microphone(rate, tone, true);
    }

    /**
     * The microphone hearing this sound in real time from the recording's first read on, over
     * and over or once and then silence.
     */
    static void microphone(int rate, short[] sound, boolean loop) {
        // One-element arrays let the anonymous source keep its counters across reads.
        long[] sent = {0};
        long[] start = {0};
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInShortArray(short[] data, int offset, int size, boolean blocking) {
                // The clock starts at the first read, so the time spent launching the screen does
                // not count.
                if (sent[0] == 0) {
                    start[0] = System.currentTimeMillis();
                }
                // Each read first sleeps until the samples already sent would have taken in real
                // time: after 22050 samples at 44100 Hz, the next read waits until start plus 500
                // ms.
                long due = start[0] + sent[0] * 1000 / rate;
                try {
                    Thread.sleep(Math.max(0, due - System.currentTimeMillis()));
                } catch (InterruptedException e) {
                    // An interrupted sleep returns no samples for this read.
                    return 0;
                }
                for (int i = 0; i < size; i++, sent[0]++) {
                    // Without loop, every sample past the end of the sound is 0, which is silence;
                    // with loop, the index wraps around by modulo.
                    data[offset + i] = loop || sent[0] < sound.length ? sound[(int) (sent[0] % sound.length)] : 0;
                }
                return size;
            }
        });
    }

    /**
     * Launches the app the way the launcher does and returns the screen it hands on to.
     */
    static RecorderActivity launch(Intent intent) {
        // MainActivity only hands on here: the activity it starts next is built as the recorder
        // screen, so its intent and extras reach that screen.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        Intent next = shadowOf(main).getNextStartedActivity();
        return Robolectric.buildActivity(RecorderActivity.class, next).setup().get();
    }

    /**
     * Runs the recorder service the screen started, as the system would.
     */
    static AudioRecorderService runService() {
        Intent started = shadowOf(App.instance).getNextStartedService();
        assertEquals(AudioRecorderService.class.getName(), started.getComponent().getClassName());
        // startCommand(0, 1) passes no flags and start id 1.
        return Robolectric.buildService(AudioRecorderService.class, started).create().startCommand(0, 1).get();
    }

    /**
     * Runs the service that was started and waits until ms of audio are recorded.
     */
    static RecorderController recording(long ms) {
        // The service is run only when one is pending, so tests that already ran it can still use
        // this helper to wait.
        if (shadowOf(App.instance).peekNextStartedService() != null) {
            runService();
        }
        RecorderController controller = RecorderController.getInstance();
        // Waits until recording is on and past ms of elapsed time, which the paced microphone
        // keeps close to wall time.
        Wait.until(() -> controller.isRecording() && controller.recorder.getTotalElapsed() > ms);
        return controller;
    }

    /**
     * Waits until the recording is listed and returns it.
     */
    static RecordingItem saved() {
        AppConfig config = AppConfig.getInstance();
        // Each test starts with no recordings, so a size of 1 means this test's single save is
        // listed.
        Wait.until(() -> config.recordings.size() == 1);
        return config.getItem(0);
    }

    static String notice(AudioRecorderService service) {
        // Reads the text line of the last foreground notification, which the tests compare with
        // the recording's state.
        return shadowOf(service).getLastForegroundNotification().extras.getCharSequence(Notification.EXTRA_TEXT).toString();
    }

    @Test
    public void recordsMarksAndSavesAWav() {
        // With out_format_index 4 the file is a .wav, as asserted below; 3 gives .mp3 in other
        // tests, and with none set the file is .aac.
        AppPrefs.getInstance().prefs.edit().putInt("out_format_index", 4).apply();
        microphone(44100);
        RecorderActivity activity = launch(new Intent(Intent.ACTION_MAIN));

        activity.findViewById(R.id.btn_recorder).performClick();
        RecorderController controller = recording(1200);
        // A mark made after 1.2 s shows number 1, then is renamed through the same popup and
        // dialog helpers the tag tests use.
        activity.findViewById(R.id.btn_mark).performClick();
        // the mark renamed from its menu
        RecyclerView marks = activity.findViewById(R.id.rv_points);
        assertEquals("[1]", Recordings.titlesOf(marks, R.id.tv_number).toString());
        marks.getChildAt(0).findViewById(R.id.ic_item_more).performClick();
        ManagerTagActivityTest.clickPopup(R.string.rename_title);
        ManagerTagActivityTest.name("Intro");
        // Recording past 2 s before saving leaves margin for the duration check of at least 1900
        // ms.
        Wait.until(() -> controller.recorder.getTotalElapsed() > 2000);
        activity.findViewById(R.id.btn_action).performClick();

        RecordingItem item = saved();
        assertTrue(item.getPath(), item.getPath().endsWith(".wav"));
        assertTrue("duration " + item.getDuration(), item.getDuration() >= 1900);
        assertEquals(1, item.markers.size());
        assertEquals("Intro", item.markers.get(0).getTitle());
    }

    @Test
    public void pausesResumesAndSavesUnderTheNameGiven() throws Exception {
        AppPrefs.getInstance().prefs.edit().putInt("out_format_index", 3)
                .putBoolean("ask_name_on_save", true).apply();
        microphone(44100);
        RecorderActivity activity = launch(new Intent(Intent.ACTION_MAIN));
        View record = activity.findViewById(R.id.btn_recorder);
        record.performClick();
        RecorderController controller = recording(800);

        // A second tap pauses; elapsed time may then grow by less than 100 ms over a one-second
        // sleep.
        record.performClick();
        Wait.until(() -> controller.recorder.paused);
        long atPause = controller.recorder.getTotalElapsed();
        Thread.sleep(1000);
        assertTrue(controller.recorder.getTotalElapsed() - atPause < 100);
        record.performClick();
        // A third tap resumes, and the wait asks for 800 ms more than at the pause.
        Wait.until(() -> !controller.recorder.paused && controller.recorder.getTotalElapsed() > atPause + 800);

        // saving asks for the name, the recording paused meanwhile
        activity.findViewById(R.id.btn_action).performClick();
        // With ask_name_on_save, the save tap shows a naming dialog and pauses the recording while
        // it is open.
        AlertDialog dialog = Recordings.latest();
        assertTrue(controller.recorder.paused);
        ((EditText) dialog.findViewById(R.id.et_title)).setText("Interview");
        dialog.findViewById(R.id.tv_save).performClick();

        AppConfig config = AppConfig.getInstance();
        Wait.until(() -> config.recordings.size() == 1 && config.getItem(0).getPath().endsWith("Interview.mp3"));
        long duration = config.getItem(0).getDuration();
        // About 800 ms before and 800 ms after the pause give the lower bound of 1600 ms; the
        // upper bound is measured from the pause point.
        assertTrue("duration " + duration, duration >= 1600 && duration < atPause + 2500);
        assertTrue(new File(config.getItem(0).getPath()).length() > 1000);
    }

    /**
     * Records half a second that asks for its name on save and saves it under this title;
     * returns the recording's own name.
     */
    static String saveAs(String title) {
        AppPrefs.getInstance().prefs.edit().putInt("out_format_index", 3)
                .putBoolean("ask_name_on_save", true).apply();
        microphone(44100);
        RecorderActivity activity = launch(new Intent(Intent.ACTION_MAIN));
        // the pro popup shows first
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        activity.findViewById(R.id.btn_recorder).performClick();
        // The recording's own timestamp name is read while recording, before any rename.
        String name = recording(500).recordFile.getName();
        activity.findViewById(R.id.btn_action).performClick();
        AlertDialog dialog = Recordings.latest();
        ((EditText) dialog.findViewById(R.id.et_title)).setText(title);
        dialog.findViewById(R.id.tv_save).performClick();
        return name;
    }

    @Test
    public void anEmptiedNameKeepsTheTimeStampName() {
        // An empty title keeps the file under that original name and shows the rename-failed
        // toast.
        String name = saveAs("");
        assertEquals(name, new File(saved().getPath()).getName());
        assertEquals(App.instance.getString(R.string.dialog_rename_fail), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aNameWithADollarSignIsSavedAsGiven() {
        saveAs("Costs $1");
        // The path is waited on rather than asserted once, and must end with the dollar sign kept
        // as typed.
        Wait.until(() -> saved().getPath().endsWith("Costs $1.mp3"));
    }

    @Test
    public void discardingDeletesTheRecording() {
        AppPrefs.getInstance().prefs.edit().putInt("out_format_index", 4).apply();
        microphone(44100);
        RecorderActivity activity = launch(new Intent(Intent.ACTION_MAIN));
        activity.findViewById(R.id.btn_recorder).performClick();
        RecorderController controller = recording(500);
        File file = controller.recordFile;

        // Back during a recording shows a dialog whose neutral button discards: the file must be
        // gone and nothing listed.
        activity.onBackPressed();
        Recordings.latest().getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        Wait.until(() -> !controller.isRecording() && !file.exists());
        Recordings.finishWork();
        assertEquals(0, AppConfig.getInstance().recordings.size());
    }

    @Test
    public void shortcutStartsAndStopsARecording() {
        AppPrefs.getInstance().prefs.edit().putInt("out_format_index", 4).apply();
        microphone(44100);
        // The autoRecorder extra starts recording on launch; delivering the same intent again
        // through newIntent stops the recording and saves it.
        Intent shortcut = new Intent(Intent.ACTION_VIEW).putExtra("autoRecorder", true);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, shortcut).setup().get();
        ActivityController<RecorderActivity> screen = Robolectric.buildActivity(RecorderActivity.class,
                shadowOf(main).getNextStartedActivity()).setup();
        RecorderController controller = recording(1000);

        screen.newIntent(shortcut);
        assertTrue(saved().getDuration() >= 1000);
    }

    @Test
    public void quickSettingsTileStartsAndStopsARecording() {
        AppPrefs.getInstance().prefs.edit().putInt("out_format_index", 4).apply();
        microphone(44100);
        RecorderTileService tile = Robolectric.buildService(RecorderTileService.class).create().get();
        // The tile click starts the recorder service and opens MainActivity with the RECORDER
        // action, as asserted below.
        tile.onClick();
        AudioRecorderService service = runService();
        RecorderController controller = recording(500);
        Intent opened = shadowOf(App.instance).getNextStartedActivity();
        assertEquals("android.intent.action.RECORDER", opened.getAction());
        assertEquals(MainActivity.class.getName(), opened.getComponent().getClassName());
        // the foreground notice follows the recording; a second tap stops and saves it
        assertEquals("Recording", notice(service));
        tile.onClick();
        assertTrue(saved().getDuration() >= 500);
    }

    @Test
    public void screenOpenedDuringARecordingShowsItsControls() {
        AppPrefs.getInstance().prefs.edit().putInt("out_format_index", 4).apply();
        microphone(44100);
        // Recording starts from the tile before any screen exists; the screen opened from the
        // tile's intent must then show the running recording with marking enabled.
        Robolectric.buildService(RecorderTileService.class).create().get().onClick();
        AudioRecorderService service = runService();
        RecorderController controller = recording(500);
        RecorderActivity activity = launch(shadowOf(App.instance).getNextStartedActivity());
        assertTrue(activity.findViewById(R.id.btn_mark).isEnabled());
        // its record button pauses the recording, as the notice tells
        activity.findViewById(R.id.btn_recorder).performClick();
        Wait.until(() -> controller.recorder.paused);
        // Pausing from the screen changes the service's foreground text.
        assertEquals("Recording paused", notice(service));
    }

    @Test
    public void recordingGoesOnAcrossARotation() {
        AppPrefs.getInstance().prefs.edit().putInt("out_format_index", 4).apply();
        microphone(44100);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_MAIN)).setup().get();
        ActivityController<RecorderActivity> screen = Robolectric.buildActivity(RecorderActivity.class,
                shadowOf(main).getNextStartedActivity()).setup();
        screen.get().findViewById(R.id.btn_recorder).performClick();
        RecorderController controller = recording(500);

        // The landscape configuration is applied to the open screen while recording; elapsed time
        // must still rise by another 500 ms and the saved length reach 1000 ms.
        RuntimeEnvironment.setQualifiers("+land");
        screen.configurationChange();
        long atRotation = controller.recorder.getTotalElapsed();
        Wait.until(() -> controller.isRecording() && controller.recorder.getTotalElapsed() > atRotation + 500);
        screen.get().findViewById(R.id.btn_action).performClick();
        assertTrue(saved().getDuration() >= 1000);
    }

    @Test
    public void aClosedScreenIsNoLongerToldOfRecognizerChanges() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_MAIN)).setup().get();
        ActivityController<RecorderActivity> screen = Robolectric.buildActivity(RecorderActivity.class,
                shadowOf(main).getNextStartedActivity()).setup();
        // Taking the screen through pause, stop and destroy must remove it from
        // RecognizerManager's listeners.
        screen.pause().stop().destroy();
        assertTrue(!RecognizerManager.getInstance().listeners.contains(screen.get()));
    }

    @Test
    public void interruptedRecordingIsRecoveredOnTheNextLaunch() throws Exception {
        // recorded with the settings' own parameters: 8 kHz mono
        AppPrefs.getInstance().setRecorderQualityIndex(2);
        // The recovered header must then report 8000 Hz, the rate set here.
        AppPrefs.getInstance().setRecorderParams(8000, 128, 1);
        File left = Recordings.wav("20240131-093005", 1500);
        // an interrupted recording's header still says it holds nothing
        try (RandomAccessFile header = new RandomAccessFile(left, "rw")) {
            // Offset 40 is the data-size field of the 44-byte WAV header; writing 0 there marks
            // the file as holding no samples.
            header.seek(40);
            header.writeInt(0);
        }
        // the recorder notes a segment's length only when it ends; the host reads the file's
        AppUtils.writeStringToFile(left.getAbsolutePath() + "&&0&&0", new File(RecordingSaver.infoPath), false);
        // The recovered copy is named recovery_ plus the original name, and its length is
        // registered with the metadata shadow, because Robolectric decodes no audio.
        ShadowMediaMetadataRetriever.addMetadata(new File(left.getParent(), "recovery_" + left.getName()).getPath(),
                MediaMetadataRetriever.METADATA_KEY_DURATION, "1500");

        RecorderActivity activity = launch(new Intent(Intent.ACTION_MAIN));
        // Accepting the launch prompt runs the recovery.
        Recordings.latest().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        RecordingItem item = saved();
        File recovered = new File(item.getPath());
        assertTrue(recovered.getName(), recovered.getName().endsWith("20240131-093005.wav"));
        // the header now tells the samples held
        try (RandomAccessFile header = new RandomAccessFile(recovered, "r")) {
            header.seek(40);
            // WAV stores little-endian integers, so readInt's big-endian value is byte-reversed;
            // the data size must equal the file length minus the 44-byte header, and offset 24
            // holds the sample rate.
            assertEquals(recovered.length() - 44, Integer.reverseBytes(header.readInt()));
            header.seek(24);
            assertEquals(8000, Integer.reverseBytes(header.readInt()));
        }
        assertEquals(1500, item.getDuration());
    }

    @Test
    public void interruptedRecordingIsKeptWhenItCannotTakeTheRecoveryName() throws Exception {
        File left = Recordings.wav("20240131-093005", 1500);
        AppUtils.writeStringToFile(left.getAbsolutePath() + "&&0&&0", new File(RecordingSaver.infoPath), false);
        // a folder holds the name the recovered file would take
        assertTrue(new File(left.getParent(), "recovery_" + left.getName()).mkdir());

        launch(new Intent(Intent.ACTION_MAIN));
        Recordings.latest().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        RecordingItem item = saved();
        assertEquals(left.getPath(), item.getPath());
        assertTrue(left.exists());
    }

    @Test
    public void liveTranscriptIsShownAndSavedWithTheRecording() throws Exception {
        // a pro user with the offline model installed and chosen
        AppPrefs.getInstance().setSubscription("GPA.0001", "play-token");
        RecognizerModeManager models = RecognizerModeManager.getInstance();
        Recordings.finishWork();
        RecognizerMode model = new RecognizerMode(2, ModelService.MODEL_DIR, "English", 1, "1", 0, 5);
        // The model is stored under key 2&1, selected, and the recognizer turned on, so the
        // transcript checkbox starts checked and shows the model's name.
        models.modesByKey.put("2&1", model);
        ModeSelector.getInstance().selectMode(model);
        RecognizerManager.getInstance().setRecognizerOpen(true);
        AppPrefs.getInstance().prefs.edit().putInt("out_format_index", 4).apply();
        // two seconds of quiet first: the model loads on the recognizer's own thread while the
        // microphone already runs, and audio heard before it is ready is not recognized
        short[] words = Speech.say("see you tomorrow");
        // 32000 zero samples at 16 kHz are two seconds of silence ahead of the words, and the
        // sound plays once without looping.
        short[] heard = new short[32000 + words.length];
        System.arraycopy(words, 0, heard, 32000, words.length);
        microphone(16000, heard, false);

        RecorderActivity activity = launch(new Intent(Intent.ACTION_MAIN));
        CheckBox transcript = activity.findViewById(R.id.check_recognizer);
        assertTrue(transcript.isChecked());
        assertEquals("English", transcript.getText().toString());
        activity.findViewById(R.id.btn_recorder).performClick();
        runService();
        RecyclerView shown = activity.findViewById(R.id.rv_voice_text);
        // A transcript row containing the last word must show before saving.
        Wait.until(() -> Recordings.titlesOf(shown, R.id.tv_msg).toString().contains("tomorrow"));
        activity.findViewById(R.id.btn_action).performClick();

        saved();
        // read back from the side file after a restart
        Recordings.reset();
        // The reloaded item's first subtitle holds the recognized words.
        assertTrue(saved().subtitles.get(0).text.contains("tomorrow"));
    }

    @Test
    public void ringingPausesAndLowBatteryStopsAndSaves() {
        AppPrefs.getInstance().prefs.edit().putInt("out_format_index", 4).putBoolean("pause_on_call", true)
                .putBoolean("pause_on_power_low", true).putBoolean("keep_screen_on", true).apply();
        microphone(44100);
        RecorderActivity activity = launch(new Intent(Intent.ACTION_MAIN));
        activity.findViewById(R.id.btn_recorder).performClick();
        RecorderController controller = recording(1100);
        // keep_screen_on sets FLAG_KEEP_SCREEN_ON while recording; the end of the test checks it
        // is cleared after the battery stop.
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);

        // without the phone permission the call state is polled while recording
        shadowOf(activity.getSystemService(TelephonyManager.class)).setCallState(TelephonyManager.CALL_STATE_RINGING);
        // Each poll advances the main looper by 40 ms so the polled call state is seen; a shown
        // time of 00:00:01 confirms the pause came about 1.1 s in.
        Wait.until(() -> {
            // the progress ticks come every 20 ms of the screen's clock
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(40));
            return controller.recorder.paused;
        });
        TextView shown = activity.findViewById(R.id.tv_duration);
        assertEquals("00:00:01", shown.getText().toString());
        shadowOf(activity.getSystemService(TelephonyManager.class)).setCallState(TelephonyManager.CALL_STATE_IDLE);
        activity.findViewById(R.id.btn_recorder).performClick();
        Wait.until(() -> !controller.recorder.paused);

        // a drop to 50 % goes on, one to 8 % (under the 10 % set) stops and saves
        App.instance.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 50));
        // finishWork lets the 50 % broadcast be handled before checking that recording goes on.
        Recordings.finishWork();
        assertTrue(controller.isRecording());
        App.instance.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 8));
        // The 8 % broadcast ends the recording, and saved waits for it to be listed.
        saved();
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) == 0);
    }

    /** A stopped recording leaves no call listener behind to pause the next one. */
    @Test
    public void ringingAfterPauseOnCallIsTurnedOffLeavesTheRecordingRunning() {
        // With the phone permission granted, the screen listens for call changes instead of
        // polling them.
        shadowOf(App.instance).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        AppPrefs.getInstance().prefs.edit().putInt("out_format_index", 4).putBoolean("pause_on_call", true).apply();
        microphone(44100);
        RecorderActivity activity = launch(new Intent(Intent.ACTION_MAIN));
        View record = activity.findViewById(R.id.btn_recorder);
        record.performClick();
        recording(500);
        activity.findViewById(R.id.btn_action).performClick();
        saved();
        // the service served the stop
        runService();

        // pause_on_call is switched off before the second recording, so a ringing call must not
        // pause it; any pause would have to come from a listener left by the first recording.
        AppPrefs.getInstance().prefs.edit().putBoolean("pause_on_call", false).apply();
        record.performClick();
        RecorderController controller = recording(500);
        shadowOf(activity.getSystemService(TelephonyManager.class)).setCallState(TelephonyManager.CALL_STATE_RINGING);
        Recordings.finishWork();
        assertTrue(!controller.recorder.paused);
    }

    @Test
    public void opensTheListSettingsAndProScreens() {
        RecorderActivity activity = launch(new Intent(Intent.ACTION_MAIN));
        activity.findViewById(R.id.btn_action).performClick();
        assertEquals(MyAudioActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        activity.findViewById(R.id.ic_setting).performClick();
        assertEquals(SettingActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // the speech-to-text tab offers the pro screen to a user without it
        TabLayout tabs = activity.findViewById(R.id.tabLayout);
        tabs.selectTab(tabs.getTabAt(1));
        activity.findViewById(R.id.ll_pro_more).performClick();
        assertEquals(ProfessionalActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * The system's audio service accepts the capture policy the recorder registers.
     */
    @Implements(AudioManager.class)
    public static class PlaybackCaptureAudioManager extends ShadowAudioManager {
        /**
         * Marks the policy as registered under a fixed id and reports SUCCESS in place of the
         * system's audio service.
         */
        @Implementation
        protected static int registerAudioPolicyStatic(AudioPolicy policy) {
            ReflectionHelpers.callInstanceMethod(policy, "setRegistration",
                    ReflectionHelpers.ClassParameter.from(String.class, "playback-capture"));
            return AudioManager.SUCCESS;
        }
    }

    @Test
    @Config(shadows = PlaybackCaptureAudioManager.class)
    public void recordsTheDeviceAudioWithTheHostsConsent() {
        // device audio is a pro feature: the test's own purchase
        AppPrefs.getInstance().setSubscription("GPA.0001", "play-token");
        // Mic source index 3 leads to the consent flow below; quality index 1.
        AppPrefs.getInstance().setMicSourceIndex(3);
        AppPrefs.getInstance().setRecorderQualityIndex(1);
        AppPrefs.getInstance().prefs.edit().putInt("out_format_index", 4).apply();
        microphone(44100);
        RecorderActivity activity = launch(new Intent(Intent.ACTION_MAIN));
        activity.findViewById(R.id.btn_recorder).performClick();
        // The first dialog after the record tap is accepted before the consent request shows.
        Recordings.latest().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Recordings.finishWork();

        // the system asks for the screen capture consent; the host gives it
        ShadowActivity.IntentForResult asked;
        // Started activities are drained until the one with request code 32, the consent request;
        // every other start is skipped.
        do {
            asked = shadowOf(activity).getNextStartedActivityForResult();
        } while (asked.requestCode != 32);
        Bundle token = new Bundle();
        // The projection token is a Binder whose every transaction replies with no exception and
        // the value 1.
        token.putBinder("android.media.projection.extra.EXTRA_MEDIA_PROJECTION", new Binder() {
            @Override
            protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) {
                // the system's projection says yes to all it is asked (it may capture audio)
                reply.writeNoException();
                reply.writeInt(1);
                return true;
            }
        });
        // Returning RESULT_OK with the token delivers the consent; the dialog that follows is
        // accepted and recording starts.
        shadowOf(activity).receiveResult(asked.intent, Activity.RESULT_OK, new Intent().putExtras(token));
        Recordings.latest().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Recordings.finishWork();
        RecorderController controller = recording(1000);
        activity.findViewById(R.id.btn_action).performClick();
        assertTrue(saved().getDuration() >= 1000);
    }

    @Test
    public void proPopupAsksOnceADayAndGivingUpResetsTheProChoices() {
        AppPrefs.getInstance().setMicSourceIndex(3);
        RecorderActivity activity = launch(new Intent(Intent.ACTION_MAIN));
        // 600 ms on the main clock lets the delayed pro popup show.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        AlertDialog popup = Recordings.latest();
        assertTrue(popup.isShowing());
        // Declining sets the mic source back to 0.
        popup.findViewById(R.id.negative_button).performClick();
        assertEquals(0, AppPrefs.getInstance().getMicSourceIndex());

        // the next launch the same day does not ask again
        activity.finish();
        launch(new Intent(Intent.ACTION_MAIN));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        // The latest dialog is still the first popup, so none was shown on the second launch.
        assertTrue(Recordings.latest() == popup);
    }

    @Test
    public void defaultFormatRecordsThroughTheMediaRecorder() {
        // the device's encoder: Robolectric's MediaRecorder writes no file on this host
        microphone(44100);
        RecorderActivity activity = launch(new Intent(Intent.ACTION_MAIN));
        activity.findViewById(R.id.btn_recorder).performClick();
        RecorderController controller = recording(1000);
        activity.findViewById(R.id.btn_action).performClick();
        RecordingItem item = saved();
        // With no out_format_index set, the file is .aac.
        assertTrue(item.getPath().endsWith(".aac"));
        assertTrue(item.getDuration() >= 1000);
    }

    @Test
    public void firstLaunchAsksForTheAgreementThenTheMicrophone() {
        AppPrefs.getInstance().prefs.edit().putBoolean("k_privacy_shown", false)
                .putBoolean("ask_privacy_policy", true).apply();
        shadowOf(App.instance).denyPermissions(Manifest.permission.RECORD_AUDIO);
        RecorderActivity activity = launch(new Intent(Intent.ACTION_MAIN));
        // No permission is requested before the agreement is accepted.
        assertEquals(null, shadowOf(activity).getLastRequestedPermission());
        Recordings.latest().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Recordings.finishWork();
        assertTrue(AppPrefs.getInstance().prefs.getBoolean("k_privacy_shown", false));
        String[] asked = shadowOf(activity).getLastRequestedPermission().requestedPermissions;
        assertTrue(Arrays.asList(asked).contains(Manifest.permission.RECORD_AUDIO));
        // denied and asked again: a record tap waits for the grant, which starts it
        for (String permission : asked) {
            // The rationale flag is set for every permission asked, so the screen explains the
            // request before asking again.
            shadowOf(App.instance.getPackageManager()).setShouldShowRequestPermissionRationale(permission, true);
        }
        // 2020 is passed as the request code; a dialog follows and is accepted.
        activity.onRequestPermissionsResult(2020, asked, new int[asked.length]);
        Recordings.latest().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        activity.findViewById(R.id.btn_recorder).performClick();
        // pendingRecord means the tap is held until the permission arrives.
        assertTrue(activity.pendingRecord);
        microphone(16000);
        shadowOf(App.instance).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // whether or not the worker has made its file in the storage directory yet
        Semaphore worker = new Semaphore(0);
        // The posted acquire blocks the worker thread until release, so the permission result is
        // delivered while the worker has not yet run its queued work.
        MessageDispatcher.getWorkerHandler().post(worker::acquireUninterruptibly);
        activity.onRequestPermissionsResult(2020, asked, new int[asked.length]);
        worker.release();
        // Recording must start from the granted result alone, with no second tap.
        assertTrue(recording(100).isRecording());
    }
}
