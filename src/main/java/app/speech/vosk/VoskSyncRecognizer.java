/*
 * Runs offline speech recognition on the caller's thread: each feedBytes call passes its audio
 * straight to the recognizer and posts any resulting text at once. setSessionInfo stores the model
 * path, sample rate, channel count and sentence ending; start() loads the model and must run
 * before feedBytes, which uses the recognizer without a null check. Results and the stop notice go
 * through MessageDispatcher to the main thread and reach the listener in onMessage.
 */
package app.speech.vosk;

import app.data.sign.RecognizerResultListener;
import app.data.sign.SpeechSegment;
import app.net.MessageDispatcher;
import app.speech.online.Recognizer;

import app.util.AppUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.kaldi.KaldiRecognizer;
import org.kaldi.Model;

public class VoskSyncRecognizer implements MessageDispatcher.Callback, Recognizer {
    public int sampleRate;
    public KaldiRecognizer recognizer;
    public RecognizerResultListener listener;
    public String modelPath;
    public int channels;
    public String sentenceSuffix;

    @Override
    public void setSessionInfo(String modelPath, String language, int sampleRate, int channels) {
        this.sampleRate = sampleRate;
        this.channels = channels;
        this.modelPath = modelPath;
        // Appended to every emitted segment; a "zh" prefix selects the full-width stop.
        sentenceSuffix = language.startsWith("zh") ? "。" : ".";
    }

    @Override
    public void start() {
        // The model loads synchronously, so start() blocks the caller until loading finishes.
        Model model = new Model(modelPath);
        recognizer = new KaldiRecognizer(model, sampleRate);
    }

    @Override
    public boolean feedBytes(byte[] b, int len) {
        boolean accept;
        if (channels == 2) {
            // Example: the 8 bytes a0 a1 b0 b1 c0 c1 d0 d1 of two stereo frames become the 4 bytes
            // a0 a1 c0 c1.
            byte[] tmp = new byte[len / 2];
            // keep the first channel of every 16-bit stereo frame
            for (int i = 0; i + 1 < tmp.length; i += 2) {
                tmp[i] = b[i * 2];
                tmp[i + 1] = b[i * 2 + 1];
            }
            accept = recognizer.AcceptWaveform(tmp, tmp.length);
        } else {
            accept = recognizer.AcceptWaveform(b, len);
        }
        if (accept) {
            emitResult(recognizer.Result(), true);

        } else {
            emitResult(recognizer.PartialResult(), false);
        }
        // Returns true whether or not text was produced; input is handled at once and never
        // queued.
        return true;
    }

    @Override
    public boolean feedShorts(short[] s, int len) {
        // This recognizer takes only bytes; sample arrays always return false.
        return false;
    }

    @Override
    public void resume() {

    }

    @Override
    public void pause() {

    }

    @Override
    public void stop() {
        // With no recognizer, because start() was not called or stop() already ran, the final
        // flush is skipped, yet the stop notice below is still posted on every call.
        if (recognizer != null) {
            emitResult(recognizer.FinalResult(), true);
            recognizer.delete();
            recognizer = null;
        }
        // The stop notice is posted after the final result, so the listener receives the last text
        // before onStopped.
        MessageDispatcher.postEmptyToMain(this, 2);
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
     * Skips strings under 3 characters. For final results the text comes from "text" and the time
     * span from the first and last entries of "result", converted from seconds to milliseconds,
     * e.g. 2.5 becomes 2500; partial results use "partial". Blank text is not posted; other text
     * gets the sentence ending and goes out as message 1.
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
