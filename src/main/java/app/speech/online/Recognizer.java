/*
 * Operations a recognizer offers: a result listener, session settings, feeding audio as bytes or
 * shorts, and start, pause, resume and stop.
 */
package app.speech.online;

import app.data.sign.RecognizerResultListener;

public interface Recognizer {

    void setListener(RecognizerResultListener listener);

    void setSessionInfo(String path, String language, int sampleRate, int channels);

    boolean feedBytes(byte[] data, int length);

    boolean feedShorts(short[] data, int length);

    void start();

    void pause();

    void resume();

    void stop();
}
