/*
 * Streams 16-bit PCM audio to an online recognizer in segments and records each segment through
 * OnlineSttAccount. start checks the remaining account time and requests a token; on success,
 * grantToken builds the client and startSegment records the first segment. That segment's
 * onConsumed starts the streamer and wakes feedBytes, which blocks on lock until then. feedBytes
 * batches audio into chunks of at least 32 KB and, after each 299 s of audio, ends the stream;
 * onStreamEnd then starts a new one. Streamer callbacks are re-posted to the main thread and reach
 * the listener in onMessage.
 */
package app.speech.online;

import app.util.AppUtils;

import com.google.cloud.speech.v1p1beta1.RecognitionConfig;
import com.google.protobuf.ByteString;
import com.solvavan.superrecorder.App;
import com.solvavan.superrecorder.dao.data.SpeechOnlineHistory;

import app.net.MessageDispatcher;
import app.data.sign.OnlineSttAccount;
import app.data.sign.RecognizerManager;
import app.data.sign.RecognizerResultListener;
import app.data.sign.SpeechSegment;

import java.nio.ByteBuffer;

/**
 * 将声音送至google服务进行识别
 *
 */
public class SpeechRecorder implements Recognizer, SpeechStreamer.StreamListener,
        MessageDispatcher.Callback {

    public SpeechStreamer streamer;
    public String language;
    public boolean punctuation;
    public int sampleRate;
    public int channels;

    /**
     * running spans start to stop. waitingForStart stays true until the first segment's onConsumed
     * or onConsumeError acts on it, so only that first charge starts or aborts streaming.
     */
    public boolean running;
    public boolean waitingForStart;

    /**
     * Reset in RecorderCallback.onAuthSuccess, not in start; positionMs is derived from it.
     */
    public long totalBytes;
    public int retriesLeft = 3;
    /**
     * Audio position in ms. lastSplitMs is the position at the last 299 s split, and segmentIndex
     * counts startSegment calls since auth success.
     */
    public int positionMs;
    public int lastSplitMs;
    public int segmentIndex;
    public int chunkCount;
    /**
     * Twice the 32 KB flush threshold. A flush empties the buffer once 32 KB are reached, so one
     * feedBytes call of up to 32 KB fits.
     */
    public ByteBuffer audioBuffer = ByteBuffer.allocate(32 * 1024 * 2);

    /**
     * Milliseconds of account time that start requires; RecorderCallback also passes it to
     * grantToken as a position.
     */
    public long minDuration;
    public long pendingBytes;
    public long lastSleepTime;

    public final Object lock;

    public RecognizerResultListener callback;
    public RecognizerManager.IndexChangeListener progressListener;

    public boolean streaming;

    /**
     * Wall-clock time of the first segment; it forms the speech and folder ids and is the base for
     * continuation times.
     */
    public long segmentStartMs;

    public SpeechRecorder(long minDuration) {
        this.minDuration = minDuration;
        streamer = new SpeechStreamer();

        lock = new Object();
    }

    /**
     * @param language 语言
     */
    @Override
    public void setSessionInfo(String path, String language, int sampleRate, int channels) {
        setPunctuation(path);

        this.channels = channels;
        this.language = language;

        this.sampleRate = sampleRate;
    }

    private void setPunctuation(String path) {
        // Only input of the form "<n>_<x>" is parsed. When n equals 1, punctuation is set, and that
        // value turns on automatic punctuation.
        String[] segments = path.split("_");
        if (segments.length == 2) {
            // For "1_", split drops the trailing empty part, so one part remains and punctuation
            // keeps its earlier value.
            try {
                this.punctuation = Integer.parseInt(segments[0]) == 1;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void start() {
        if (running) {
            return;
        }

        OnlineSttAccount account = OnlineSttAccount.getInstance();
        long remainTime = account.getTimeoutMillis();
        // With too little account time, an error is posted (what 3) and running stays false.
        if (remainTime < minDuration) {
            MessageDispatcher.postToMain(this, 3, 1, 0, null);
            return;
        }

        pendingBytes = 0;
        lastSleepTime = 0;
        chunkCount = 0;
        retriesLeft = 3;
        audioBuffer.clear();
        running = true;
        streaming = false;
        waitingForStart = true;
        // Asynchronous: feedBytes blocks until the first segment's onConsumed starts the streamer.
        requestToken();
    }

    @Override
    public void resume() {

    }

    @Override
    public boolean feedShorts(short[] buffer, int shortCount) {
        return false;
    }

    @Override
    public boolean feedBytes(byte[] buffer, int byteCount) {
        // Blocks the audio thread until a streamer is running or the recording has stopped. Wakeups
        // come from startStreamer paths and error messages that call notifyAll.
        synchronized (lock) {
            while (streamer.stopped && running) {
                try {
                    lock.wait();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }

        totalBytes += byteCount;
        // Bytes per second of 16-bit PCM. For example, 16000 Hz × 1 channel × 2 gives 32000, so
        // 32000 bytes give 1000 ms.
        float size = sampleRate * channels * 2f;
        positionMs = (int) (totalBytes / size * 1000);
        pendingBytes += byteCount;

        audioBuffer.put(buffer, 0, byteCount);
        // Chunks sent are at least 32 768 bytes; with 10 000-byte calls, the fourth call flushes
        // 40 000 bytes.
        if (pendingBytes >= 32 * 1024) {
            checkSleep();

            flushBuffer(audioBuffer);
        }

        // After more than 299 000 ms of audio since the last split, the stream is ended and a
        // continuation segment is recorded at the current position.
        if (positionMs - lastSplitMs > 299 * 1000) {
            lastSplitMs = positionMs;
            stopStreamer();
            startSegment(false, positionMs);
        }

        return true;
    }

    /**
     * On every 32nd chunk, passedMs is 32 / 64 × 1000 = 500. If less time than that has passed
     * since lastSleepTime, the thread sleeps the difference, provided it exceeds 10 ms. On the
     * first check lastSleepTime is 0, so nothing sleeps.
     */
    private void checkSleep() {
        chunkCount++;
        if (chunkCount % 32 != 0) {
            return;
        }

        int passedMs = (int) (chunkCount / 64f * 1000);
        long elapsed = System.currentTimeMillis() - lastSleepTime;
        long sleepMs = passedMs - elapsed;
        if (sleepMs > 10) {
            try {
                Thread.sleep(sleepMs);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        chunkCount = 0;
        lastSleepTime = System.currentTimeMillis();
    }

    /**
     * Copies the bytes up to position into a ByteString and offers it to the streamer's queue,
     * which is bounded at 600; offer drops the chunk when that queue is full.
     */
    public final void flushBuffer(ByteBuffer buffer) {
        byte[] bytes = buffer.array();
        ByteString chunk = ByteString.copyFrom(bytes, 0, buffer.position());
        // While the streamer is stopping, the chunk is discarded, but the buffer is still cleared.
        if (!streamer.stopping && chunk != null) {
            streamer.audioQueue.offer(chunk);
        }

        buffer.clear();
        pendingBytes = 0;
    }

    @Override
    public void pause() {

    }

    public final void requestToken() {
        OnlineSttAccount account = OnlineSttAccount.getInstance();
        account.refreshToken(new RecorderCallback(this));
    }

    /**
     * A negative positionMs only re-grants the token without recording a segment.
     */
    public final void grantToken(long positionMs) {
        OnlineSttAccount account = OnlineSttAccount.getInstance();
        OnlineSttAccount.AccessToken2 token = account.accessToken;
        // grant builds a new client on the current streamer; if it returns false, no segment is
        // recorded.
        boolean granted = streamer.grant(token.token, token.expireTime);
        if (granted && positionMs >= 0) {
            startSegment(false, (int) positionMs);
        }
    }

    @Override
    public void stop() {
        if (!running) {
            return;
        }

        running = false;

        if (pendingBytes != 0) {
            flushBuffer(audioBuffer);
        }
        MessageDispatcher.getMainHandler().post(this::stopStreamer);
    }

    public final void resetCounters() {
        pendingBytes = 0;
        lastSleepTime = 0;
        chunkCount = 0;
        audioBuffer.clear();
    }

    /**
     * markStopped ends the sending thread; because stopping is false, that thread drains the
     * queued audio and half-closes the request.
     */
    public final void stopStreamer() {
        if (streaming) {
            streaming = false;
            streamer.markStopped();
        }
    }

    /**
     * Order matters. The listener is set first so callbacks reach this recorder; startRecognition
     * builds the observer when a client exists; startSession then opens the stream and the sending
     * thread.
     */
    public final void startStreamer() {
        if (streaming) {
            return;
        }

        streamer.listener = this;
        streamer.startRecognition(sampleRate, language, RecognitionConfig.AudioEncoding.LINEAR16,
                punctuation);
        streamer.startSession();
        streaming = true;
    }

    @Override
    public void onSegment(SpeechSegment segment) {
        MessageDispatcher.postObjToMain(this, 1, segment);
    }

    @Override
    public void onStreamEnd() {
        // While running, this is a split or restart. The old streamer is detached, and a new one
        // gets the stored token (grantToken(-1) records no segment), starts, and wakes feedBytes.
        if (running) {
            streamer.cancelListening();
            streamer = new SpeechStreamer();

            MessageDispatcher.getMainHandler().post(() -> {
                grantToken(-1);
                startStreamer();
                synchronized (lock) {
                    lock.notifyAll();
                }
            });
        } else {
            // After stop, a closing segment (type 3) is recorded at the final position, and what 2
            // ends the session.
            if (positionMs > 0) {
                MessageDispatcher.getMainHandler().post(() -> startSegment(true, positionMs));
            }

            resetCounters();
            MessageDispatcher.postEmptyToMain(SpeechRecorder.this, 2);
        }
    }

    /**
     * Segment type is 1 for the first segment, 2 for each continuation and 3 for the closing one.
     */
    public final void startSegment(boolean closing, int positionMs) {
        long createTime;
        int segType;
        if (closing) {
            createTime = System.currentTimeMillis();
            segType = 3;
        } else {
            if (segmentIndex == 0) {
                segmentStartMs = System.currentTimeMillis();
                segType = 1;
            } else {
                segType = 2;
            }
            // Continuation times are computed from the start; for example, index 2 gives
            // segmentStartMs + 598 000.
            createTime = segmentStartMs + segmentIndex * 299 * 1000;
        }

        String speechId = segmentStartMs + "";
        String folderId = segmentStartMs + "_0";
        OnlineSttAccount account = OnlineSttAccount.getInstance();
        account.saveSpeechHistory(speechId, folderId, positionMs,  segType,1, createTime,
                new OnlineSttAccount.ConsumeCallback() {
                    @Override
                    public void onConsumed(long timeLeft) {
                        if (segType == 1) {
                            if (waitingForStart) {
                                waitingForStart = false;
                                startStreamer();
                                synchronized (lock) {
                                    lock.notifyAll();
                                }
                            }
                        }

                    }

                    @Override
                    public void onConsumeError(long timeLeft) {
                        // A failed first charge stops recording, posts an error and wakes
                        // feedBytes, which returns because running is now false.
                        if (segType == 1) {
                            if (waitingForStart) {
                                stop();

                                MessageDispatcher.postToMain(SpeechRecorder.this, 3, 3, 0, null);
                                synchronized (lock) {
                                    lock.notifyAll();
                                }
                            }
                        }
                    }

                    @Override
                    public void onLowBalance(long timeLeft) {
                        if (timeLeft < 0) {
                            stop();
                        }
                    }
                });

        ++segmentIndex;
    }

    @Override
    public void onRetry() {
        // Rewinds to the last recognized result; for example, a split at 299 000 and
        // lastResultEndMs 12 500 give 311 500.
        positionMs = lastSplitMs + streamer.lastResultEndMs;
        streaming = false;
        stop();
        MessageDispatcher.postToMain(this, 3, 4, 0, null);
    }

    @Override
    public void onFailure() {
        streaming = false;
        stop();
        MessageDispatcher.postToMain(this, 3, 3, 0, null);

        OnlineSttAccount account = OnlineSttAccount.getInstance();
        long createTime = System.currentTimeMillis();
        String speechId = segmentStartMs + "";
        String folderId = segmentStartMs + "_0";
        account.updateConsumeStatus(new SpeechOnlineHistory(account.openId, account.orderId, AppUtils.getDeviceId(App.instance),
                speechId, folderId, 4, 1, createTime, 0), null,true);
    }

    @Override
    public void setListener(RecognizerResultListener listener) {
        callback = listener;
    }

    @Override
    public void onMessage(int what, int arg1, int arg2, Object obj) {
        // Runs on the main thread. what 1 delivers a segment, 2 ends the session and detaches the
        // streamer, and 3 reports arg1 as an error and wakes feedBytes. Without a callback, every
        // message is ignored.
        if (callback != null) {
            if (1 == what) {
                callback.onResult((SpeechSegment) obj);
            } else if (2 == what) {
                callback.onStopped();
                streamer.cancelListening();
            } else if (3 == what) {
                if (progressListener != null) {
                    progressListener.onRecognizerError(arg1);
                }
                callback.onStopped();
                synchronized (lock) {
                    lock.notifyAll();
                }
            }
        }
    }
}
