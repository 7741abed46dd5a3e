/*
 * Receives recognized segments and the end-of-stream signal from a recognizer.
 */
package app.data.sign;

public interface RecognizerResultListener {
    void onResult(SpeechSegment segment);

    void onStopped();
}
