package app.speech.online;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import app.data.edit.RecognitionParams;
import app.data.sign.RecognizerManager;
import app.data.sign.RecognizerResultListener;
import app.data.sign.SpeechSegment;
import app.data.sign.SttModelManager;
import app.media.wave.AppPrefs;
import app.net.MessageDispatcher;

import com.jkeasyvoice.recorder.R;
import com.solvavan.superrecorder.activity.AudioPlayActivity;
import com.solvavan.superrecorder.activity.TranscribeTest;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import server.AccountService;
import server.LocalServer;
import server.SpeechService;
import testutil.Recordings;
import testutil.Speech;
import testutil.Wait;

/**
 * Online recognition of the live transcript: the real Cloud Speech client streams to the local
 * speech service with the account's access token, and the account is charged for the time.
 */
@RunWith(RobolectricTestRunner.class)
public class OnlineRecognizerTest {
    LocalServer server;
    final List<SpeechSegment> results = new ArrayList<>();
    final List<String> stops = new ArrayList<>();
    final RecognizerResultListener listener = new RecognizerResultListener() {
        @Override
        public void onResult(SpeechSegment segment) {
            results.add(segment);
        }

        @Override
        public void onStopped() {
            stops.add("stopped");
        }
    };

    @Before
    public void setUp() throws Exception {
        // nothing an earlier test left in the app's dispatcher or singletons
        Recordings.reset();
        server = new LocalServer();
        System.setProperty("app.account.base", server.url());
        System.setProperty("app.speech.endpoint", server.speech().endpoint());
        System.setProperty("javax.net.ssl.trustStore", SpeechService.trustStore.getPath());
        System.setProperty("javax.net.ssl.trustStorePassword", SpeechService.PASSWORD);
        MessageDispatcher.mainHandler = null;
        MessageDispatcher.queueForMain = null;
        AppPrefs.getInstance().setSubscription("GPA.0001", "play-token");
        Recordings.signedInWithThirtyMinutes("GPA.0002", "t2");
    }

    @After
    public void tearDown() {
        server.stop();
        for (String setting : new String[]{"app.account.base", "app.speech.endpoint", "javax.net.ssl.trustStore",
                "javax.net.ssl.trustStorePassword"}) {
            System.clearProperty(setting);
        }
    }

    @Test
    public void liveTranscriptOnlineHearsTheWordsAndChargesTheAccount() throws Exception {
        short[] speech = Speech.say("see you tomorrow");
        OnlineRecognizer recognizer = new OnlineRecognizer();
        recognizer.setSessionInfo("1_1", "en-US", 16000, 1);
        recognizer.setListener(listener);
        recognizer.start();
        // The first 15 s pack is charged before the stream opens
        Wait.until(() -> recognizer.recognizing);
        AccountService.Account account = server.account.accounts.get("GPA.0001");
        assertEquals(1785, account.balance);
        for (int at = 0; at < speech.length; at += 1600) {
            short[] chunk = new short[Math.min(1600, speech.length - at)];
            System.arraycopy(speech, at, chunk, 0, chunk.length);
            assertTrue(recognizer.feedShorts(chunk, chunk.length));
        }
        Wait.until(() -> !results.isEmpty());
        SpeechSegment segment = results.get(0);
        assertTrue(segment.text, segment.isFinished && segment.text.contains("tomorrow"));
        assertTrue(segment.startTime + " " + segment.endTime, segment.endTime > segment.startTime);
        assertEquals("[en-US]", server.speech().languages.toString());

        recognizer.stop();
        Wait.until(() -> stops.size() == 1);
        Wait.until(() -> account.bills.size() == 2);
        assertEquals(1, account.bills.get(0).getInt("type"));
    }

    /**
     * The recognizer of a saved recording's transcript: bytes from the file's reader thread,
     * held back until the stream is open, then the words and the closing charge.
     */
    @Test
    public void recordingTranscriptOnlineHearsTheWords() throws Exception {
        short[] speech = Speech.say("see you tomorrow");
        byte[] bytes = new byte[speech.length * 2];
        java.nio.ByteBuffer.wrap(bytes).order(java.nio.ByteOrder.LITTLE_ENDIAN).asShortBuffer().put(speech);
        SpeechRecorder recorder = new SpeechRecorder(1000);
        // punctuation flag and variant, language, then the rate and the sample width in bytes
        recorder.setSessionInfo("1_1", "en-GB", 16000, 1);
        recorder.setListener(listener);
        recorder.start();
        Wait.until(() -> recorder.streaming);
        Thread reader = new Thread(() -> {
            for (int at = 0; at < bytes.length; at += 4096) {
                byte[] chunk = new byte[Math.min(4096, bytes.length - at)];
                System.arraycopy(bytes, at, chunk, 0, chunk.length);
                recorder.feedBytes(chunk, chunk.length);
            }
            recorder.stop();
        });
        reader.start();
        Wait.until(() -> stops.size() == 1);
        assertTrue(results.toString(), results.size() > 0 && results.get(0).text.contains("tomorrow"));
        assertEquals("[en-GB]", server.speech().languages.toString());
        assertEquals(bytes.length * 1000 / 32000, recorder.positionMs);
        AccountService.Account account = server.account.accounts.get("GPA.0001");
        Wait.until(() -> account.bills.size() == 2);
        assertEquals(1785, account.balance);
    }

    /**
     * A recording longer than the account's time left is refused; the file's reader thread,
     * feeding after the refusal has been told, goes on instead of waiting for a stream.
     */
    @Test
    public void recordingTranscriptRefusedLetsTheReaderThrough() throws Exception {
        SpeechRecorder recorder = new SpeechRecorder(3600 * 1000L);
        recorder.setSessionInfo("1_1", "en-GB", 16000, 1);
        recorder.setListener(listener);
        recorder.start();
        Wait.until(() -> stops.size() == 1);
        Thread reader = new Thread(() -> recorder.feedBytes(new byte[4096], 4096));
        reader.start();
        reader.join(5000);
        assertTrue(!reader.isAlive());
    }

    /**
     * The player's to-text with the online model on an account that has its open id but no
     * token (its first sign-in had no minutes): the recognizer fetches the token itself.
     */
    @Test
    public void playerTranscribesOnlineWithoutAToken() throws Exception {
        TranscribeTest.saved("talk", Speech.say("see you tomorrow"), 16000);
        RecognizerManager.getInstance().setRecognizerType(1);
        SttModelManager.getInstance().setConfig(new RecognitionParams("en-US", "English (United States)", 1, 1));
        RecognizerManager.getInstance().setRecognizerOpen(true);
        AudioPlayActivity screen = TranscribeTest.openToText();
        shadowOf(screen).clickMenuItem(R.id.action_to_text);
        Wait.until(() -> Recordings.titlesOf(screen.findViewById(R.id.recyclerView), R.id.tv_msg).toString().contains("tomorrow"));
        // its recognition ended and charged, so nothing of it runs on into the next test
        AccountService.Account account = server.account.accounts.get("GPA.0001");
        Wait.until(() -> account.bills.size() == 2);
    }
}
