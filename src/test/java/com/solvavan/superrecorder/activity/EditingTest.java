/*
 * Tests the editing screens (volume, trim and voice changer) under Robolectric on a 4-second WAV
 * recreated before each test. Each screen is opened with an intent naming the source file, one
 * mark and an empty text list. After the screen saves, the test finds the output as the only list
 * entry whose path differs from the source. It then checks the output's PCM samples for peak level
 * or length. The voice changer tests feed the file through a pass-through shadow decoder.
 */
package com.solvavan.superrecorder.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaFormat;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.data.AppConfig;
import app.data.edit.Marker;
import app.data.edit.RecordingItem;
import app.data.sign.SpeechSegment;
import app.media.wave.AppPrefs;
import app.sound.SoundItem;

import com.jkeasyvoice.recorder.R;
import com.solvavan.superrecorder.view.TextSeekBar;
import com.solvavan.superrecorder.view.TimePicker;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.util.DataSource;

import testutil.Recordings;
import testutil.Wait;

@RunWith(RobolectricTestRunner.class)
public class EditingTest {
    /**
     * Recreated for each test by setUp; at 8000 samples per second its 4000 ms give 32000 samples.
     */
    File source;

    @Before
    public void setUp() throws Exception {
        Recordings.reset();
        source = Recordings.wav("take", 4000);
        AppConfig.getInstance();
        // Loads the config and waits for its background work, so the source is already listed
        // before a screen opens and saved() can tell the new file from it.
        Recordings.finishWork();
    }

    /**
     * The mark at 2000 ms lets the trim test check how marks shift. The empty text list and
     * point_index 1 are extras the screens read.
     */
    Intent open(Class<? extends Activity> screen) {
        ArrayList<Marker> marks = new ArrayList<>();
        marks.add(new Marker(2000, "a"));
        return new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("path", source.getAbsolutePath())
                .putParcelableArrayListExtra("points", marks)
                .putParcelableArrayListExtra("text", new ArrayList<SpeechSegment>()).putExtra("point_index", 1);
    }

    /** The edited file the screen saved, once the list has it. */
    File saved() {
        // Only saved output differs from the source path, so the first entry with another path is
        // the edited file.
        Wait.until(() -> AppConfig.getInstance().allItems.stream()
                .anyMatch(item -> !item.getPath().equals(source.getAbsolutePath())));
        for (RecordingItem item : AppConfig.getInstance().allItems) {
            if (!item.getPath().equals(source.getAbsolutePath())) {
                return new File(item.getPath());
            }
        }
        // Reached only if that entry disappeared between the wait and the loop.
        throw new AssertionError();
    }

    static short[] samples(File wav) throws Exception {
        byte[] bytes = Files.readAllBytes(wav.toPath());
        // Skips the 44-byte header and reads little-endian 16-bit samples; an odd trailing byte is
        // ignored.
        short[] samples = new short[(bytes.length - 44) / 2];
        ByteBuffer.wrap(bytes, 44, samples.length * 2).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer().get(samples);
        return samples;
    }

    static int peak(short[] samples) {
        int peak = 0;
        for (short s : samples) {
            // s is widened to int before Math.abs, so -32768 gives 32768 rather than overflowing.
            peak = Math.max(peak, Math.abs(s));
        }
        return peak;
    }

    @Test
    public void halfTheVolumeIsSavedAsANewRecording() throws Exception {
        SetVolumeActivity screen = Robolectric.buildActivity(SetVolumeActivity.class, open(SetVolumeActivity.class)).setup().get();
        ((TextSeekBar) screen.findViewById(R.id.textSeekBar)).seekBar.setProgress(50);
        shadowOf(screen).clickMenuItem(R.id.action_save);
        short[] out = samples(saved());
        int before = peak(samples(source));
        // The tolerance is 5% of the source peak; for a peak of 8000 the output must fall within
        // 400 of 4000.
        assertTrue(Math.abs(peak(out) - before / 2) < before / 20);
    }

    @Test
    public void trimKeepsTheChosenTwoSecondsAndMovesTheMark() throws Exception {
        TrimAudioActivity screen = Robolectric.buildActivity(TrimAudioActivity.class, open(TrimAudioActivity.class)).setup().get();
        // Selects the span from 1 s to 3 s, as if the user had moved both handles.
        TimePicker.pickerListenerOf(screen.timePicker).onPickerTimeChanged(1f, 3f, true);
        screen.findViewById(R.id.tv_clip).performClick();
        File out = saved();
        // Two seconds at 8000 samples per second is 16000 samples, checked to within 0.05 s.
        assertEquals(2.0, samples(out).length / 8000.0, 0.05);
        // Cutting away the first second moves the mark at 2000 ms to 1000 ms.
        assertEquals(1000, screen.points.get(0).timeMs);
    }

    @Test
    public void trimOpenedWithoutMarksOrTextSavesTheCut() throws Exception {
        // This intent has no marks, text or point index, so the screen must cope with those extras
        // being absent.
        Intent bare = new Intent(RuntimeEnvironment.getApplication(), TrimAudioActivity.class).putExtra("path", source.getAbsolutePath());
        TrimAudioActivity screen = Robolectric.buildActivity(TrimAudioActivity.class, bare).setup().get();
        TimePicker.pickerListenerOf(screen.timePicker).onPickerTimeChanged(1f, 3f, true);
        screen.findViewById(R.id.tv_clip).performClick();
        assertEquals(2.0, samples(saved()).length / 8000.0, 0.05);
    }

    /** The voice changer of a pro user, half the tempo applied and SAVE tapped. */
    VoiceChangeActivity saveSlowerVoice() throws Exception {
        // Tempo 0.5 plays at half speed, so the output should last twice as long.
        return saveVoice(screen -> screen.tempoSlider.setValue(0.5f));
    }

    /** The voice changer of a pro user, this change applied and SAVE tapped. */
    VoiceChangeActivity saveVoice(Consumer<VoiceChangeActivity> change) throws Exception {
        // The voice changer is a pro feature: the subscription, as the test's own call
        AppPrefs.getInstance().setSubscription("GPA.0001", "play-token");
        byte[] wav = Files.readAllBytes(source.toPath());
        MediaFormat format = MediaFormat.createAudioFormat("audio/raw", 8000, 1);
        // The input size and both codec buffers are set to the whole file, so the pass-through
        // decoder handles the data in one buffer.
        format.setInteger(MediaFormat.KEY_MAX_INPUT_SIZE, wav.length);
        ShadowMediaCodec.addDecoder("audio/raw", new ShadowMediaCodec.CodecConfig(wav.length, wav.length, (in, out) -> out.put(in)));
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(source.getAbsolutePath()), format,
                Arrays.copyOfRange(wav, 44, wav.length));
        VoiceChangeActivity screen = Robolectric.buildActivity(VoiceChangeActivity.class, open(VoiceChangeActivity.class)).setup().get();
        // A preset is chosen first; the sliders are then changed on top of it.
        screen.onSoundSelected(0);
        change.accept(screen);
        screen.doneButton.performClick();
        // Two history entries and a visible second menu item show the change has been applied and
        // can be saved; that item is then tapped as the save action.
        Wait.until(() -> screen.history.size() == 2 && screen.toolbar.getMenu().getItem(1).isVisible());
        screen.onMenuItemClick(screen.toolbar.getMenu().getItem(1));
        return screen;
    }

    @Test
    public void slowerVoiceIsSavedTwiceAsLongForAProUser() throws Exception {
        saveSlowerVoice();
        // Half tempo turns the 4 s source into 8 s, within 0.2 s.
        assertEquals(8.0, samples(saved()).length / 8000.0, 0.2);
    }

    @Test
    public void halfTheRateIsSavedTwiceAsLong() throws Exception {
        // Half rate also doubles the length: 4 s becomes 8 s.
        saveVoice(screen -> screen.rateSlider.setValue(0.5f));
        assertEquals(8.0, samples(saved()).length / 8000.0, 0.2);
    }

    /** A list that inserts a preset above the others, then a tap on one of those below it. */
    @Test
    public void theTappedPresetIsMarkedAfterARowIsInsertedAbove() throws Exception {
        VoiceChangeActivity screen = Robolectric.buildActivity(VoiceChangeActivity.class, open(VoiceChangeActivity.class)).setup().get();
        RecyclerView rows = screen.findViewById(R.id.voice_change_recommended);
        Recordings.titlesOf(rows, R.id.sound_name);
        List<SoundItem> list = new ArrayList<>(screen.presets);
        // Puts a new row at the top, so every existing preset moves down one position.
        list.add(0, new SoundItem("Echo", 3, 1, 1));
        screen.adapter.submitList(list);
        // Six presets plus the inserted one make seven rows.
        Wait.until(() -> Recordings.titlesOf(rows, R.id.sound_name).size() == 7);

        String male = screen.getString(R.string.sound_male);
        for (int i = 0; i < rows.getChildCount(); i++) {
            TextView name = rows.getChildAt(i).findViewById(R.id.sound_name);
            if (name.getText().toString().equals(male)) {
                name.performClick();
            }
        }
        // The selected index counts from the top of the submitted list, inserted row included, not
        // from the list before the insert.
        assertEquals(2, screen.selectedIndex);
        // Only the tapped preset is selected in the submitted list; none keep a stale selection.
        assertEquals(Arrays.asList(male), list.stream().filter(item -> item.selected).map(item -> item.name).collect(Collectors.toList()));
    }

    /** Saved on the voice changer's own thread with the list screen open underneath. */
    @Test
    public void voiceSavedWithTheListOpenIsStoredListedAndTheScreenCloses() throws Exception {
        // The list screen is opened first, so it is already showing when the new recording is
        // saved.
        MyAudioActivity list = Robolectric.buildActivity(MyAudioActivity.class).setup().get();
        VoiceChangeActivity screen = saveSlowerVoice();
        File out = saved();
        Wait.until(screen::isFinishing);
        Recordings.finishWork();
        // The saved file becomes the first row, and the list screen shows its name without the
        // .wav extension.
        assertEquals(out.getPath(), MyAudioActivityTest.rows().get(0).getPath());
        assertEquals(Arrays.asList(out.getName().replace(".wav", "")), Recordings.titles(list.findViewById(R.id.rv_audios)));
    }
}
