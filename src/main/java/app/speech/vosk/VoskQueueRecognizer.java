/*
 * Runs offline speech recognition on a background thread fed through a bounded queue of 16-bit
 * sample chunks. setSessionInfo must run first to create the queue and store the model path,
 * sample rate and sentence ending; start() then launches a worker that loads the model and turns
 * each chunk into a partial or final result. Results and the stop notice are posted to the main
 * thread through MessageDispatcher and reach the listener in onMessage as message 1 and message 2.
 */
package app.speech.vosk;

import app.data.sign.RecognizerResultListener;
import app.data.sign.SpeechSegment;
import app.net.MessageDispatcher;
import app.speech.online.Recognizer;

import app.util.AppUtils;

import java.nio.ShortBuffer;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingDeque;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.kaldi.KaldiRecognizer;
import org.kaldi.Model;

public class VoskQueueRecognizer implements MessageDispatcher.Callback, Recognizer {
    /**
     * Bounded to 100 chunks; offers beyond that are refused rather than blocked.
     */
    public BlockingQueue<short[]> audioQueue;
    public KaldiRecognizer recognizer;
    public int sampleRate;
    /**
     * volatile because the caller's thread writes it and the worker reads it after each chunk.
     */
    public volatile boolean stopRequested;
    public Thread worker;
    public RecognizerResultListener listener;
    /**
     * Set true by the worker only after the model is loaded and cleared when the worker ends;
     * feedShorts refuses audio outside that window.
     */
    public volatile boolean running;
    public String modelPath;
    public String sentenceSuffix;

    @Override
    public void setSessionInfo(String modelPath, String language, int sampleRate, int channels) {
        this.sampleRate = sampleRate;
        audioQueue = new LinkedBlockingDeque<>(100);
        // Leaves the object in the stopped state until start() clears the flag.
        stopRequested = true;
        this.modelPath = modelPath;
        // Any language code starting with "zh" gets the full-width full stop; every other code
        // gets ".".
        sentenceSuffix = language.startsWith("zh") ? "。" : ".";
    }

    @Override
    public void start() {
        stopRequested = false;
        running = false;
        worker = new Thread() {
            @Override
            public void run() {
                // The model loads on the worker, so start() returns without waiting for it.
                Model model = new Model(modelPath);
                recognizer = new KaldiRecognizer(model, sampleRate);
                running = true;
                try {
                    while (true) {
                        // take() blocks until audio arrives. stop() wakes this wait with an empty
                        // chunk.
                        short[] s = audioQueue.take();
                        boolean end = recognizer.AcceptWaveform(s, s.length);
                        if (end) {
                            emitResult(recognizer.Result(), true);
                        } else {
                            emitResult(recognizer.PartialResult(), false);
                        }
                        // The flag is read only after a chunk is processed, so the empty chunk
                        // from stop() still goes through the recognizer before the loop ends.
                        if (stopRequested) break;
                    }
                    // This normal exit flushes the last final result. An interrupted exit skips
                    // it and emits nothing further.
                    emitResult(recognizer.FinalResult(), true);
                    if (recognizer != null) {
                        recognizer.delete();
                        recognizer = null;
                    }
                    audioQueue.clear();
                } catch (InterruptedException e) {
                    if (recognizer != null) {
                        recognizer.delete();
                        recognizer = null;
                    }
                    audioQueue.clear();
                }
                // Message 2 is posted after cleanup on both exit paths, and running is cleared
                // only after that.
                MessageDispatcher.postEmptyToMain(VoskQueueRecognizer.this, 2);
                running = false;
            }
        };
        worker.start();
    }

    @Override
    public boolean feedBytes(byte[] b, int len) {
        // This recognizer takes only sample arrays; byte input always returns false.
        return false;
    }

    @Override
    public boolean feedShorts(short[] s, int len) {
        if (!running) return false;
        // The first len samples are copied so the caller may reuse its array; offer returns false
        // when 100 chunks are already queued, and that chunk is lost.
        short[] tmp = new short[len];
        ShortBuffer.wrap(s, 0, len).get(tmp);
        return audioQueue.offer(tmp);
    }

    @Override
    public void resume() {

    }

    @Override
    public void pause() {

    }

    @Override
    public void stop() {
        stopRequested = true;
        // Waking the worker and dropping the reference makes repeat stop() calls do nothing.
        if (worker != null && worker.isAlive() && !worker.isInterrupted()) {
            audioQueue.offer(new short[0]);
            worker = null;
        }
    }

    @Override
    public void onMessage(int what, int arg0, int arg1, Object obj) {
        if (listener == null) return;
        if (1 == what) {
            listener.onResult((SpeechSegment) obj);
        } else if (2 == what) {
            listener.onStopped();
        }
    }

    @Override
    public void setListener(RecognizerResultListener listener) {
        this.listener = listener;
    }

    /**
     * Ignores strings shorter than 3 characters. Final results read "text" and, when a "result"
     * word list is present, take the first word's start and the last word's end in seconds as
     * milliseconds, e.g. 1.25 becomes 1250; partial results read "partial". Blank text is dropped,
     * otherwise the sentence ending is appended and the segment is posted as message 1.
     */
    public final void emitResult(String result, boolean finalResult) {
        if (result != null && result.length() >= 3) {
            try {
                JSONObject jResult = new JSONObject(result);
                SpeechSegment segment = new SpeechSegment();
                segment.isFinished = finalResult;
                if (finalResult) {
                    segment.text = AppUtils.capitalize(jResult.getString("text"));
                    JSONArray jArray = jResult.optJSONArray("result");
                    if (jArray != null && jArray.length() > 0) {
                        JSONObject jStart = jArray.getJSONObject(0);
                        segment.startTime = (int) (jStart.getDouble("start") * 1000);
                        JSONObject jEnd = jArray.getJSONObject(jArray.length() - 1);
                        segment.endTime = (int) (jEnd.getDouble("end") * 1000);
                    }
                } else {
                    segment.text = AppUtils.capitalize(jResult.getString("partial"));
                }
                if (segment.text.trim().length() == 0) return;

                segment.text += sentenceSuffix;
                MessageDispatcher.postObjToMain(this, 1, segment);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
