/*
 * Handles a SpeechRecorder's token-refresh result. Success resets the recorder's position and
 * segment counters and grants the token. Failure retries requestToken until retriesLeft is spent,
 * then stops the recorder and posts an error.
 */
package app.speech.online;

import app.net.MessageDispatcher;
import app.data.sign.OnlineSttAccount;

public class RecorderCallback implements OnlineSttAccount.AuthCallback {
    public final SpeechRecorder recorder;

    public RecorderCallback(SpeechRecorder recorder) {
        this.recorder = recorder;
    }

    @Override
    public void onAuthSuccess(OnlineSttAccount.AccessToken2 accessToken2) {
        recorder.retriesLeft = 3;

        recorder.positionMs = 0;
        recorder.lastSplitMs = 0;
        recorder.totalBytes = 0;
        recorder.segmentIndex = 0;
        recorder.segmentStartMs = 0;
        recorder.grantToken(recorder.minDuration);
    }

    @Override
    public void onAuthFailed(int errCode) {
        // Post-decrement: starting from 3, three retries run.
        if (recorder.retriesLeft-- > 0) {
            recorder.requestToken();
        } else {
            recorder.stop();
            MessageDispatcher.postToMain(recorder, 3, 3, 0, null);
        }
    }
}
