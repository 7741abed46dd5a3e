/*
 * Tests microphone capture and file conversion. The first two tests cover PcmRecorder: a start
 * that follows a failed microphone open, and a low-rate recognizer that keeps its setup when
 * started again. The last test covers EncodingRecorder converting a WAV file to WAV and to MP3.
 * The source audio is a synthesized 440 Hz stereo tone written with WavEncoder; the WAV copy is
 * checked byte for byte and by its header fields, and the MP3 is decoded with an external ffmpeg
 * and checked by length and zero crossings. Conversions report through a listener that the convert
 * helper polls.
 */
package app.media.convert;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.media.AudioRecord;

import app.media.convert.encode.WavEncoder;
import app.speech.vosk.VoskQueueRecognizer;
import app.net.MessageDispatcher;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import app.audio.effect.SoundEffectTest;
import testutil.Recordings;
import testutil.Wait;

@RunWith(RobolectricTestRunner.class)
public class EncodingRecorderTest {
    File dir;
    Object[] result;

    @Before
    public void setUp() {
        // nothing an earlier test left in the app's dispatcher or singletons
        Recordings.reset();
        MessageDispatcher.mainHandler = null;
        MessageDispatcher.queueForMain = null;
        dir = RuntimeEnvironment.getApplication().getCacheDir();
    }

    /** A 440 Hz tone, the same on both channels. */
    static short[] tone(int rate, double seconds) {
        // Interleaved stereo: rate * seconds frames of two shorts each, so 44100 Hz for one second
        // gives 88200 values.
        short[] s = new short[(int) (rate * seconds) * 2];
        for (int i = 0; i < s.length / 2; i++) {
            // Both channels get the same value, so a mono downmix keeps the tone at full strength.
            s[2 * i] = s[2 * i + 1] = (short) (8000 * Math.sin(2 * Math.PI * 440 * i / rate));
        }
        return s;
    }


    static short[] samples(byte[] bytes, int from) {
        // Reads little-endian 16-bit samples starting at byte from; an odd trailing byte is
        // dropped by the division by 2, and from = 44 skips a standard WAV header.
        short[] s = new short[(bytes.length - from) / 2];
        ByteBuffer.wrap(bytes, from, s.length * 2).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer().get(s);
        return s;
    }

    void convert(File from, File to) {
        // Reset first so the wait below sees only this conversion's result.
        result = null;
        EncodingRecorder converter = new EncodingRecorder(from.getAbsolutePath(), to.getAbsolutePath());
        converter.listener = new EncodingRecorder.ResultListener() {
            @Override
            public void onStart() {
            }

            @Override
            public void onResult(boolean ok, boolean canceled, String target) {
                // Stored as ok, canceled and target path, in the order the tests compare with
                // assertArrayEquals.
                result = new Object[]{ok, canceled, target};
            }
        };
        converter.startEncoding();
        Wait.until(() -> result != null);
    }

    @Test
    public void aMicrophoneThatFailedToOpenIsOpenedAnewOnTheNextStart() throws Exception {
        PcmRecorder recorder = new PcmRecorder();
        recorder.currentFile = new File(dir, "take.wav");
        recorder.startCapture(1, 44100, 128000, 1, 101, false, false, null, null, null);
        // the microphone was in use: the record did not initialize
        ReflectionHelpers.setField(recorder.audioRecord, "mState", AudioRecord.STATE_UNINITIALIZED);
        assertThrows(IllegalStateException.class, recorder::prepareEncoder);

        // The second start has to open a new AudioRecord instead of keeping the failed one;
        // running turning true shows that capture began.
        recorder.startCapture(1, 44100, 128000, 1, 101, false, false, null, null, null);
        recorder.prepareEncoder();
        Wait.until(() -> recorder.running);
        recorder.releaseEncoder();
        // Release completes asynchronously, so the test waits for audioRecord to be cleared.
        Wait.until(() -> recorder.audioRecord == null);
    }

    @Test
    public void aLowRateCaptureTellsItsRecognizerTheRateItIsFedAndKeepsItOnAnotherStart() throws Exception {
        PcmRecorder recorder = new PcmRecorder();
        recorder.currentFile = new File(dir, "take.amr");
        recorder.startCapture(1, 44100, 128000, 2, 2, false, false, "model", "en-US", null);
        VoskQueueRecognizer recognizer = (VoskQueueRecognizer) recorder.recognizer;
        // Capture is asked for at 44100 Hz, but the recognizer is told 16000, the rate it is fed.
        assertEquals(16000, recognizer.sampleRate);

        // a start while this capture runs leaves it as it is
        recorder.startCapture(1, 44100, 128000, 2, 2, false, false, "model", "en-US", null);
        // A start while capture runs returns without building a new recognizer; the encoder is
        // released by hand because the capture is never stopped.
        assertSame(recognizer, recorder.recognizer);
        recorder.encoder.release();
    }

    @Test
    public void convertsAWavRecordingToWavAndMp3() throws Exception {
        short[] pcm = tone(44100, 1);
        File source = new File(dir, "source.wav");
        WavEncoder writer = new WavEncoder();
        writer.prepare(source, 44100, 128000, 2, 120);
        // The length is counted in shorts, so all 88200 interleaved values are written.
        writer.encode(pcm, pcm.length);
        writer.release();

        File wav = new File(dir, "copy.wav");
        convert(source, wav);
        assertArrayEquals(new Object[]{true, false, wav.getAbsolutePath()}, result);
        byte[] bytes = Files.readAllBytes(wav.toPath());
        assertArrayEquals(Files.readAllBytes(source.toPath()), bytes);
        ByteBuffer header = ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN);
        // In the standard WAV header, offset 40 holds the data size (88200 * 2 = 176400 bytes), 24
        // the sample rate and 22 the channel count.
        assertEquals(pcm.length * 2, header.getInt(40));
        assertEquals(44100, header.getInt(24));
        assertEquals(2, header.getShort(22));
        assertArrayEquals(pcm, samples(bytes, 44));

        // The MP3 is read back with ffmpeg: one second of the same tone.
        File mp3 = new File(dir, "copy.mp3");
        convert(source, mp3);
        assertArrayEquals(new Object[]{true, false, mp3.getAbsolutePath()}, result);
        // ffmpeg decodes the MP3 to raw mono s16le on stdout, and -v error keeps its log to errors
        // only. The output is read fully before waitFor, so the process cannot block on a full
        // pipe.
        Process p = new ProcessBuilder("ffmpeg", "-v", "error", "-i", mp3.getAbsolutePath(),
                "-f", "s16le", "-ac", "1", "-").start();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (InputStream in = p.getInputStream()) {
            in.transferTo(out);
        }
        assertEquals(0, p.waitFor());
        short[] decoded = samples(out.toByteArray(), 0);
        // One second at 44100 Hz, allowing 4000 samples either way for frames the codec adds or
        // trims.
        assertEquals(44100, decoded.length, 4000);
        // A 440 Hz tone crosses zero twice per cycle, giving 880 crossings in one second, within
        // 40.
        assertEquals(880, SoundEffectTest.zeroCrossings(decoded), 40);
    }
}
