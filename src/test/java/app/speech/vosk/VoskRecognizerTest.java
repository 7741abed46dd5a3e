package app.speech.vosk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import app.data.sign.RecognizerResultListener;
import app.data.sign.SpeechSegment;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import server.ModelService;
import testutil.Recordings;
import testutil.Speech;
import testutil.Wait;

/**
 * The offline recognizers of the live transcript, on speech from espeak-ng, decoded by the
 * org.kaldi stand-in (pocketsphinx).
 */
@RunWith(RobolectricTestRunner.class)
public class VoskRecognizerTest {
    @Before
    public void resetApp() {
        // nothing an earlier test left in the app's dispatcher or singletons
        Recordings.reset();
    }

    final List<SpeechSegment> results = new ArrayList<>();
    final List<String> events = new ArrayList<>();
    final RecognizerResultListener listener = new RecognizerResultListener() {
        @Override
        public void onResult(SpeechSegment segment) {
            results.add(segment);
            events.add(segment.isFinished ? "final" : "partial");
        }

        @Override
        public void onStopped() {
            events.add("stopped");
        }
    };

    String finalText() {
        StringBuilder text = new StringBuilder();
        for (SpeechSegment segment : results) {
            if (segment.isFinished) {
                text.append(segment.text);
            }
        }
        return text.toString();
    }

    @Test
    public void liveTranscriptHearsTheWords() throws Exception {
        short[] speech = Speech.say("see you tomorrow");
        VoskQueueRecognizer recognizer = new VoskQueueRecognizer();
        recognizer.setSessionInfo(ModelService.MODEL_DIR, "en-US", 16000, 1);
        recognizer.setListener(listener);
        // audio before the model has loaded is refused
        assertEquals(false, recognizer.feedShorts(speech, 1600));
        recognizer.start();
        Wait.until(() -> recognizer.running);
        for (int at = 0; at < speech.length; ) {
            int length = Math.min(1600, speech.length - at);
            short[] chunk = new short[length];
            System.arraycopy(speech, at, chunk, 0, length);
            // a full queue refuses the chunk: offer it again
            while (!recognizer.feedShorts(chunk, length)) {
                Thread.sleep(10);
            }
            at += length;
        }
        // the quiet after the words ends the utterance
        Wait.until(() -> events.contains("final"));
        String text = finalText();
        assertTrue(text, text.toLowerCase().contains("tomorrow"));
        assertTrue(text, text.endsWith(".") && Character.isUpperCase(text.charAt(0)));
        recognizer.stop();
        Wait.until(() -> events.contains("stopped"));
    }

    /**
     * Stopped while it waits for audio, the live transcript still gives the words that no quiet
     * has ended yet as the last final text, before the stop notice.
     */
    @Test
    public void liveTranscriptFlushesAtStop() throws Exception {
        short[] speech = Speech.say("see you tomorrow");
        short[] words = new short[speech.length - 16000];
        System.arraycopy(speech, 0, words, 0, words.length);
        VoskQueueRecognizer recognizer = new VoskQueueRecognizer();
        recognizer.setSessionInfo(ModelService.MODEL_DIR, "en-US", 16000, 1);
        recognizer.setListener(listener);
        recognizer.start();
        Wait.until(() -> recognizer.running);
        Thread worker = recognizer.worker;
        assertTrue(recognizer.feedShorts(words, words.length));
        Wait.until(() -> recognizer.audioQueue.isEmpty() && worker.getState() == Thread.State.WAITING);
        recognizer.stop();
        Wait.until(() -> events.contains("stopped"));
        assertEquals("[final, stopped]", events.toString());
        assertTrue(finalText(), finalText().toLowerCase().contains("tomorrow"));
    }

    /**
     * A file transcript stopped before it started, or stopped twice, still gives its stop notice.
     */
    @Test
    public void fileTranscriptStopsBeforeStartAndTwice() {
        VoskSyncRecognizer recognizer = new VoskSyncRecognizer();
        recognizer.setSessionInfo(ModelService.MODEL_DIR, "en-US", 16000, 1);
        recognizer.setListener(listener);
        recognizer.stop();
        recognizer.start();
        recognizer.stop();
        recognizer.stop();
        Wait.until(() -> events.size() == 3);
        assertEquals("[stopped, stopped, stopped]", events.toString());
    }

    /**
     * A recording's stereo bytes: the first channel is recognized, and what is still pending at
     * stop comes out as the last final text, before the stop notice.
     */
    @Test
    public void fileTranscriptOfStereoFlushesAtStop() throws Exception {
        short[] speech = Speech.say("see you tomorrow");
        // the words without the quiet after them, so no utterance ends before stop
        int words = speech.length - 16000;
        ByteBuffer stereo = ByteBuffer.allocate(words * 4).order(ByteOrder.LITTLE_ENDIAN);
        for (int i = 0; i < words; i++) {
            stereo.putShort(speech[i]).putShort((short) 0);
        }
        VoskSyncRecognizer recognizer = new VoskSyncRecognizer();
        recognizer.setSessionInfo(ModelService.MODEL_DIR, "en-US", 16000, 2);
        recognizer.setListener(listener);
        recognizer.start();
        byte[] bytes = stereo.array();
        for (int at = 0; at < bytes.length; at += 4096) {
            byte[] chunk = new byte[Math.min(4096, bytes.length - at)];
            System.arraycopy(bytes, at, chunk, 0, chunk.length);
            assertTrue(recognizer.feedBytes(chunk, chunk.length));
        }
        assertEquals(0, results.size());
        recognizer.stop();
        Wait.until(() -> events.contains("stopped"));
        assertEquals("[final, stopped]", events.toString());
        String text = finalText();
        assertTrue(text, text.toLowerCase().contains("tomorrow"));
        SpeechSegment segment = results.get(0);
        assertTrue(segment.startTime + " " + segment.endTime, segment.startTime >= 0 && segment.endTime > segment.startTime
                && segment.endTime <= words * 1000 / 16000);
    }
}
