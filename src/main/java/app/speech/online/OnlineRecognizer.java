/*
 * Streams 16-bit PCM audio to an online speech service through SpeechStreamer and bills the
 * session in 15-second chunks through OnlineSttAccount. start and resume call beginSession, which
 * records an opening chunk at once or first fetches an access token. The charge callback for that
 * opening chunk opens the stream and schedules the stop timer and the token refresh. feedShorts
 * converts samples to bytes for the stream queue and records a new chunk each time the 15-second
 * deadline passes; pause and stop record a closing chunk. Results and failures from the streamer
 * come back through the StreamListener methods and are posted to the main thread or turned into
 * RecognizerManager errors.
 */
package app.speech.online;

import android.os.Handler;

import app.util.AppUtils;

import com.google.cloud.speech.v1p1beta1.RecognitionConfig;
import com.google.protobuf.ByteString;
import com.solvavan.superrecorder.App;
import com.solvavan.superrecorder.dao.data.SpeechOnlineHistory;

import app.data.sign.OnlineSttAccount;
import app.data.sign.RecognizerManager;
import app.data.sign.RecognizerResultListener;
import app.data.sign.SpeechSegment;
import app.net.MessageDispatcher;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class OnlineRecognizer implements Recognizer, SpeechStreamer.StreamListener {

    /**
     * Billing chunk length in milliseconds; chunk deadlines and the stop time are multiples of it.
     */
    private final static int CHUNK_DURATION = 15000;
    public RecognizerResultListener listener;
    public Handler handler = new Handler();
    /**
     * Runs when paid time is about to run out; stops recognition and reports error 1.
     */
    public Runnable stopTask = () -> {
        stop();
        RecognizerManager.getInstance().dispatchRecognizerError(1);
    };
    public Handler refreshHandler = new Handler();
    /**
     * Token refresh attempts left after a failure; each successful refresh resets it to 3.
     */
    public int retryCount = 3;
    public Runnable refreshTask = this::requestToken;

    public SpeechStreamer streamingClient;
    public boolean recognizing;
    /**
     * Set by start so that only the first charged opening chunk of a run opens the stream.
     */
    public boolean pendingStart;
    public long chunkStartTime;
    /**
     * Wall-clock time at which the next chunk must be recorded. It is Long.MAX_VALUE while paused
     * or before the first chunk, so feedShorts never rolls over in those states.
     */
    public long chunkDeadline;
    public int chunkIndex;

    public long sessionStartTime;
    /**
     * Incremented on each resume; the id of each billing record is sessionStartTime, then "_",
     * then this index.
     */
    public int sessionIndex;
    /**
     * Once true, start, pause, resume and stop all return at once; releaseResources sets it, and
     * nothing here clears it.
     */
    public boolean stopped = false;

    public boolean paused;

    public boolean punctuation;
    public String language;
    public int sampleRate;
    public long resumeTime;

    public OnlineRecognizer() {
        streamingClient = new SpeechStreamer();
    }

    @Override
    public void setListener(RecognizerResultListener listener) {
        this.listener = listener;
    }

    // Stops one second before the last full chunk covered by endTime runs out.
    public static void scheduleStop(OnlineRecognizer recognizer, long endTime) {
        // endTime is taken as an offset from chunkStartTime. For example, endTime 47 000 gives
        // chunkOffset 45 000, so the stop runs at chunkStartTime + 44 000; a delay already in the
        // past runs it at once.
        long chunkOffset = (endTime / CHUNK_DURATION) * CHUNK_DURATION;
        long stopTime = recognizer.chunkStartTime + chunkOffset - 1000;
        // Removing the earlier task first keeps only one stop pending, since every opening-chunk
        // callback reschedules it.
        recognizer.handler.removeCallbacks(recognizer.stopTask);
        recognizer.handler.postDelayed(recognizer.stopTask, stopTime - System.currentTimeMillis());
    }

    @Override
    public void resume() {
        if (stopped || !recognizing || !paused) {
            return;
        }
        paused = false;
        sessionIndex++;
        SpeechStreamer client = streamingClient;
        // The streamer is reopened only if pause paused it; the interval between the last send and
        // the pause is then added to timeOffset.
        if (client.paused) {
            client.resetTimeout();
            client.startStream();
            client.paused = false;
            client.timeOffset += client.pauseTime - client.lastSendTime;
        }
        beginSession();
    }

    @Override
    public void start() {
        if (stopped) {
            return;
        }
        
        sessionIndex = 0;
        recognizing = false;
        pendingStart = true;
        paused = false;
        // A valid token is granted to the streamer first, and nothing starts if grant refuses it.
        // Without a valid token, beginSession fetches one.
        if (OnlineSttAccount.getInstance().isAccessTokenValid()) {
            OnlineSttAccount.AccessToken2 accessToken = OnlineSttAccount.getInstance().accessToken;
            if (!streamingClient.grant(accessToken.token, accessToken.expireTime)) {
                return;
            }
        }
        beginSession();
    }

    @Override
    public void pause() {
        if (stopped || !recognizing || paused) {
            return;
        }
        // Stops any chunk rollover while paused.
        chunkDeadline = Long.MAX_VALUE;
        paused = true;
        SpeechStreamer client = streamingClient;
        if (!client.paused) {
            client.paused = true;
            // Unsent audio is discarded instead of being sent to the stream.
            client.audioQueue.clear();
            client.closeRequest();
            client.pauseTime = System.currentTimeMillis();
            SpeechSegment segment = client.pendingResult;
            if (segment != null) {
                // The open segment is closed at the pause point.
                segment.isFinished = true;
                segment.startTime = client.lastResultEndMs;
                // The closed segment lasts at least 200 ms: lastResultEndMs 3 000 and timeOffset 3
                // 100 give 3 000 to 3 200.
                segment.endTime = Math.max(client.timeOffset, segment.startTime + 200);
                client.lastResultEndMs = segment.endTime;
                SpeechStreamer.StreamListener streamListener = client.listener;
                if (streamListener != null) {
                    streamListener.onSegment(segment);
                }
                client.pendingResult = null;
            }
            Handler streamHandler = client.timeoutHandler;
            if (streamHandler != null) {
                streamHandler.removeCallbacks(client.timeoutTask);
            }
        }

        // Records the closing type-3 chunk with the time elapsed since chunkStartTime.
        updateChunk(true);
    }

    @Override
    public void stop() {
        if (stopped || !recognizing) {
            return;
        }
        releaseResources();
        // A pause has already recorded the closing chunk, so it is not recorded a second time.
        if (!paused) {
            updateChunk(true);
        }
    }

    @Override
    public boolean feedShorts(short[] data, int length) {
        if (!recognizing || stopped || paused) {
            return false;
        }
        // Once the deadline passes, the next type-2 chunk is recorded before this buffer is
        // queued; updateChunk moves the deadline 15 s further on.
        if (System.currentTimeMillis() >= chunkDeadline) {
            updateChunk(false);
        }
        
        byte[] bytes = new byte[length * 2];
        // Each sample becomes two little-endian bytes, the layout of the LINEAR16 encoding passed
        // to startRecognition.
        ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer().put(data, 0, length);
        SpeechStreamer client = streamingClient;
        ByteString chunk = ByteString.copyFrom(bytes);
        if (!client.paused && chunk != null) {
            client.audioQueue.offer(chunk);
        }
        return true;
    }

    @Override
    public boolean feedBytes(byte[] data, int length) {
        return false;
    }

    @Override
    public void onSegment(SpeechSegment result) {
        if (listener != null) {
            // Results are posted to the main thread.
            MessageDispatcher.getMainHandler().post(() -> listener.onResult(result));
        }
    }

    @Override
    public void onStreamEnd() {
        if (listener != null) {
            MessageDispatcher.getMainHandler().post(() -> {
                listener.onStopped();
                // cancelListening runs only while recognizing is still set, and the flag is
                // cleared first.
                if (recognizing) {
                    recognizing = false;
                    streamingClient.cancelListening();
                }
            });
        }
    }

    @Override
    public void onRetry() {
        handler.removeCallbacks(stopTask);
        // stop runs through the handler, and error 4 is reported right away.
        handler.post(this::stop);
        RecognizerManager.getInstance().dispatchRecognizerError(4);
    }

    @Override
    public void onFailure() {
        handler.removeCallbacks(stopTask);
        // Only an active run is released and reported as error 3; a SpeechOnlineHistory for the
        // current session id is passed to updateConsumeStatus.
        if (!stopped && recognizing) {
            releaseResources();
            RecognizerManager.getInstance().dispatchRecognizerError(3);

            OnlineSttAccount account = OnlineSttAccount.getInstance();
            long now = System.currentTimeMillis();
            String title = sessionStartTime + "";
            String sessionId = sessionStartTime + "_" + sessionIndex;
            SpeechOnlineHistory history = new SpeechOnlineHistory(account.openId, account.orderId, AppUtils.getDeviceId(App.context), title,
                    sessionId, 4, 0, now, 0);
            account.updateConsumeStatus(history, null, true);
        }
    }

    @Override
    public void setSessionInfo(String path, String language, int sampleRate, int channels) {
        // Automatic punctuation is enabled only when the path has exactly two underscore-separated
        // parts and the first is 1.
        String[] parts = path.split("_");
        if (parts.length == 2) {
            try {
                punctuation = Integer.parseInt(parts[0]) == 1;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        this.language = language;
        this.sampleRate = sampleRate;
    }

    public final void updateChunk(boolean finished) {
        OnlineSttAccount account = OnlineSttAccount.getInstance();
        int duration;
        long timestamp;
        int chunkType;
        if (finished) {
            timestamp = System.currentTimeMillis();
            duration = (int) (timestamp - chunkStartTime);
            chunkType = 3;
        } else {
            // Chunk 0 fixes chunkStartTime, and on the first session sessionStartTime as well.
            // Later chunks sit on a 15 s grid from it: chunk 2 is stamped chunkStartTime + 30 000,
            // with its deadline at + 45 000.
            if (this.chunkIndex == 0) {
                chunkStartTime = System.currentTimeMillis();

                if (sessionIndex == 0) {
                    sessionStartTime = chunkStartTime;
                }
                chunkType = 1;
            } else {
                chunkType = 2;
            }
            timestamp = chunkStartTime + this.chunkIndex * CHUNK_DURATION;
            chunkDeadline = CHUNK_DURATION + timestamp;
            duration = 0;
        }
        String segmentTitle = sessionStartTime + "";
        String sessionId = sessionStartTime + "_" + sessionIndex;
        // The callbacks act only on type-1 charges. The first successful charge of a run opens the
        // stream, and each charge reschedules the stop from the charged endTime.
        account.saveSpeechHistory(segmentTitle, sessionId, duration, chunkType, 0, timestamp, new OnlineSttAccount.ConsumeCallback() {
            @Override
            public void onConsumed(long endTime) {
                if (chunkType == 1) {
                    if (pendingStart) {
                        pendingStart = false;
                        resumeTime = System.currentTimeMillis();
                        if (!recognizing) {
                            OnlineSttAccount.AccessToken2 accessToken = OnlineSttAccount.getInstance().accessToken;
                            streamingClient.listener = OnlineRecognizer.this;
                            streamingClient.startRecognition(sampleRate, language, RecognitionConfig.AudioEncoding.LINEAR16, punctuation);
                            streamingClient.startSession();
                            recognizing = true;
                            refreshHandler.removeCallbacks(refreshTask);
                            // The token is refreshed ten minutes before it expires.
                            refreshHandler.postDelayed(refreshTask, accessToken.expireTime - 600000 - System.currentTimeMillis());
                        }
                    }
                    scheduleStop(OnlineRecognizer.this, endTime);
                }
            }

            @Override
            public void onConsumeError(long endTime) {
                if (chunkType == 1) {
                    if (pendingStart) {
                        // A failed opening charge reports error 3 and never starts streaming.
                        RecognizerManager.getInstance().dispatchRecognizerError(3);
                        return;
                    }
                    scheduleStop(OnlineRecognizer.this, endTime);
                }
            }

            @Override
            public void onLowBalance(long balance) {
                // Only a negative balance stops recognition.
                if (balance < 0) {
                    OnlineRecognizer.this.stop();
                }
            }
        });
        // Incremented after the call, so chunkType was chosen from the old index.
        this.chunkIndex++;
    }

    public final void requestToken() {
        OnlineSttAccount.getInstance().refreshToken(new OnlineSttAccount.AuthCallback() {
            @Override
            public void onAuthSuccess(OnlineSttAccount.AccessToken2 tokenInfo) {
                retryCount = 3;
                refreshHandler.removeCallbacks(refreshTask);
                refreshHandler.postDelayed(refreshTask, tokenInfo.expireTime - 600000 - System.currentTimeMillis());
                if (recognizing) {
                    SpeechStreamer client = streamingClient;
                    // While streaming, the new token is handed to the running streamer. Otherwise
                    // it is granted, and on success an opening chunk is recorded.
                    client.pendingToken = tokenInfo.token;
                    client.mExpirationTime = tokenInfo.expireTime;
                    new StringBuilder("mExpirationTime=").append(client.mExpirationTime).toString();
                } else {
                    if (streamingClient.grant(tokenInfo.token, tokenInfo.expireTime)) {
                        updateChunk(false);
                    }
                }
            }

            @Override
            public void onAuthFailed(int errCode) {
                // The post-decrement allows three retries after the first failure; error 3 is
                // reported only if streaming has not begun.
                if (retryCount-- > 0) {
                    requestToken();
                } else {
                    if (!recognizing) {
                        RecognizerManager.getInstance().dispatchRecognizerError(3);
                    }
                }
            }
        });
    }

    public final void beginSession() {
        // Every session restarts chunk numbering, so its next updateChunk records a type-1 opening
        // chunk.
        chunkIndex = 0;
        chunkStartTime = 0;
        chunkDeadline = Long.MAX_VALUE;

        if (OnlineSttAccount.getInstance().isAccessTokenValid()) {
            updateChunk(false);
        } else {
            requestToken();
        }
    }

    public final void releaseResources() {
        streamingClient.markStopped();
        handler.removeCallbacks(stopTask);
        refreshHandler.removeCallbacks(refreshTask);
        // Once set, feedShorts rejects audio and every lifecycle call returns at once.
        stopped = true;
    }
}
