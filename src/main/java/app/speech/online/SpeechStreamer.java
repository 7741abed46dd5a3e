/*
 * Runs one streaming recognition session. grant builds a SpeechClient from a fixed access token,
 * startRecognition prepares the response observer and config, and startSession opens the request
 * stream and starts a thread that sends queued audio. Each response becomes a SpeechSegment whose
 * times are shifted by timeOffset across stream reopens. The sending thread reopens the stream
 * 299.5 s after it was opened and stops when the token is within 3 s of expiry. Errors, timeouts
 * and stream ends reach the owner through onRetry, onFailure and onStreamEnd.
 */
package app.speech.online;

import android.os.Handler;
import android.text.TextUtils;

import com.google.api.gax.rpc.ClientStream;
import com.google.api.gax.rpc.ResponseObserver;
import com.google.api.gax.rpc.StreamController;
import com.google.auth.oauth2.AccessToken;
import com.google.auth.oauth2.GoogleCredentials;
import com.google.cloud.speech.v1p1beta1.RecognitionConfig;
import com.google.cloud.speech.v1p1beta1.SpeechClient;
import com.google.cloud.speech.v1p1beta1.SpeechRecognitionAlternative;
import com.google.cloud.speech.v1p1beta1.SpeechSettings;
import com.google.cloud.speech.v1p1beta1.StreamingRecognitionConfig;
import com.google.cloud.speech.v1p1beta1.StreamingRecognitionResult;
import com.google.cloud.speech.v1p1beta1.StreamingRecognizeRequest;
import com.google.cloud.speech.v1p1beta1.StreamingRecognizeResponse;
import com.google.protobuf.ByteString;
import com.google.protobuf.Duration;

import app.data.sign.SpeechSegment;

import java.util.Date;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CancellationException;
import java.util.concurrent.LinkedBlockingDeque;

public class SpeechStreamer {
    public interface StreamListener {
        void onSegment(SpeechSegment segment);
        void onRetry();
        void onFailure();
        void onStreamEnd();
    }

    /**
     * Filled by the owner and drained by the sending thread.
     */
    public BlockingQueue<ByteString> audioQueue;
    public SpeechClient speechClient;
    /**
     * Stays true until startSession; the sending loop runs while it is false.
     */
    public volatile boolean stopped = true;
    /**
     * Set by endSession when the stream fails while running. It suppresses results and queueing
     * and makes the sending thread call finishStream on exit.
     */
    public volatile boolean stopping;
    /**
     * Set by cancelListening while a request stream is open, so that onComplete shuts the client
     * down.
     */
    public boolean restartPending;
    /**
     * End time of the latest timed result, with timeOffset included.
     */
    public int lastResultEndMs;
    public int timeOffset; //结果相对于请求的整体偏移
    public long baseTime;
    /**
     * Time the current request stream was opened, not the time audio was last sent.
     */
    public long lastSendTime;
    /**
     * Age of the stream closed for a reopen; the next result that starts before this value folds
     * it into timeOffset.
     */
    public long elapsedMs;
    public StreamController streamController;
    public StreamingRecognitionConfig streamingConfig;
    public Thread recognitionThread;
    public SpeechSegment pendingResult;
    public StreamListener listener;
    public ResponseObserver<StreamingRecognizeResponse> responseObserver;
    public volatile ClientStream<StreamingRecognizeRequest> requestStream;
    /**
     * Token expiry, in epoch milliseconds.
     */
    public long mExpirationTime;
    public StreamingRecognizeRequest lastRequest;

    public Handler timeoutHandler;
    public Runnable timeoutTask;

    /**
     * Cleared by resetTimeout. It is set by the first non-empty response, or by the sending thread
     * once the stream is send-ready; either cancels the 8 s timeout.
     */
    public boolean resultReceived;

    /**
     * Set while the owner has paused: the stream is closed and audio is not queued.
     */
    public boolean paused;
    /**
     * When the stream was closed for the pause, in epoch milliseconds.
     */
    public long pauseTime;

    /**
     * When set, the next startStream rebuilds the client with this token.
     */
    public String pendingToken;

    public final void notifyUpdate() {
    }

    public SpeechStreamer() {
        // Bounded at 600 chunks, so offer fails once the queue is full.
        audioQueue = new LinkedBlockingDeque<>(600);
    }

    /**
     * Builds a client whose credentials are a fixed AccessToken; the app.speech.endpoint system
     * property can override the endpoint. On any failure, it reports onFailure to any listener,
     * marks the stream stopped and returns false.
     */
    public boolean grant(String token, long exp) {
        mExpirationTime = exp;
        try {
            SpeechSettings settings = SpeechSettings.newBuilder()
                    .setEndpoint(System.getProperty("app.speech.endpoint", SpeechSettings.getDefaultEndpoint()))
                    .setCredentialsProvider(() -> {
                        Date expirationTime = new Date();
                        expirationTime.setTime(exp);

                        AccessToken accessToken = new AccessToken(token, expirationTime);
                        return GoogleCredentials.create(accessToken);
                    })
                    .build();
            speechClient = SpeechClient.create(settings);

        } catch (Exception e) {
            reportFailure();
            return false;
        }

        return true;
    }

    /**
     * Detaches the listener so no further callbacks reach the owner. Without an open request
     * stream the client is shut down now; otherwise it is stopped, and onComplete shuts the client
     * down later.
     */
    public void cancelListening() {
        listener = null;
        if (requestStream == null) {
            shutdownClient();
        } else {
            markStopped();
            restartPending = true;
        }
    }

    /**
     * For example, 2 s and 350 000 000 ns give 2350.
     */
    public final int toMillis(Duration duration) {
        return (int) (duration.getSeconds() * 1000 + duration.getNanos() / 1000000);
    }

    /**
     * True within 3000 ms of expiry, and after expiry.
     */
    public final boolean isExpiringSoon(long now) {
        return mExpirationTime - now < 3000;
    }

    public final void shutdownClient() {
        if (speechClient != null && !speechClient.isShutdown()) {
            speechClient.shutdown();
            speechClient = null;
        }
    }

    public final void reportFailure() {
        if (listener != null) {
            listener.onFailure();
        }

        markStopped();
    }

    /**
     * The interrupt wakes the sending thread from audioQueue.take().
     */
    public final void interruptThread() {
        if (recognitionThread != null && recognitionThread.isAlive() && !recognitionThread.isInterrupted()) {
            recognitionThread.interrupt();
            recognitionThread = null;
        }
    }

    /**
     * Arms an 8 s watchdog that calls reportFailure if no result arrives first. The Handler is
     * created on the first call and bound to that thread's Looper.
     */
    public final void resetTimeout() {
        resultReceived = false;
        if (timeoutHandler == null) {
            timeoutHandler = new Handler();
            timeoutTask = () -> {
                if (!resultReceived) {
                    reportFailure();
                }
            };
        }

        timeoutHandler.removeCallbacks(timeoutTask);
        timeoutHandler.postDelayed(timeoutTask, 8000);
    }

    /**
     * Acts once per session: it ends the sending loop, interrupts the thread and cancels the
     * watchdog.
     */
    public void markStopped() {
        if (stopped) {
            return;
        }

        stopped = true;
        interruptThread();
        if (timeoutHandler != null) {
            timeoutHandler.removeCallbacks(timeoutTask);
        }
    }

    public void markResultReceived() {
        if (!resultReceived) {
            resultReceived = true;
            if (timeoutHandler != null) {
                timeoutHandler.removeCallbacks(timeoutTask);
            }
        }
    }

    /**
     * Returns without building anything when grant has produced no client.
     */
    public void startRecognition(int sampleRate, String lang, RecognitionConfig.AudioEncoding encoding, boolean enableAutomaticPunctuation) {
        if (speechClient == null) {
            return;
        }

        responseObserver =
                new ResponseObserver<StreamingRecognizeResponse>() {

                    @Override
                    public void onStart(StreamController controller) {
                        if (timeOffset == 0 && baseTime < 0) {
                        }
                        // Cancels the previous stream's controller before keeping the new one.
                        if (streamController != null) {
                            streamController.cancel();
                        }

                        streamController = controller;
                    }

                    @Override
                    public void onResponse(StreamingRecognizeResponse response) {
                        if (stopping) {
                            return;
                        }

                        List<StreamingRecognitionResult> resultList = response.getResultsList();
                        if (resultList == null || resultList.size() == 0) {
                            return;
                        }
                        // Any response with results cancels the watchdog, even one with no
                        // transcript.
                        markResultReceived();

                        // Only the first result and its top alternative are used.
                        StreamingRecognitionResult result = resultList.get(0);
                        List<SpeechRecognitionAlternative> alternativeList = result.getAlternativesList();
                        if (alternativeList == null || alternativeList.size() == 0) {
                            return;
                        }

                        SpeechRecognitionAlternative topAlternative = alternativeList.get(0);

                        String text = topAlternative.getTranscript();
                        if (!TextUtils.isEmpty(text)) {
                            SpeechSegment line = new SpeechSegment();
                            line.isFinished = result.getIsFinal();
                            line.text = topAlternative.getTranscript();

                            int wordCount = topAlternative.getWordsCount();
                            if (wordCount > 0) {
                                int startTime = toMillis(topAlternative.getWords(0).getStartTime());
                                // Word times restart near zero on a reopened stream, so a start
                                // earlier than elapsedMs marks the new stream and adds the old
                                // length once. For example, elapsedMs 300 000 and a first word at
                                // 1 200 give timeOffset 300 000 and a start of 301 200.
                                if (startTime < elapsedMs) {
                                    timeOffset += elapsedMs;
                                    elapsedMs = 0;
                                }
                                startTime += timeOffset;
                                int endTime = toMillis(topAlternative.getWords(wordCount - 1).getEndTime()) + timeOffset;
                                line.startTime = startTime;
                                line.endTime = endTime;
                                lastResultEndMs = endTime;
                                new StringBuilder("resultEndTimeInS = ").append(endTime / 1000).toString();
                                notifyUpdate();
                            }

                            // Final results clear pendingResult; interim results are copied into
                            // it.
                            if (line.isFinished) {
                                pendingResult = null;
                            } else {
                                if (pendingResult == null) {
                                    pendingResult = new SpeechSegment();
                                }
                                pendingResult.copyFrom(line);
                            }

                            if (listener != null && !stopping) {
                                listener.onSegment(line);
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable t) {
                        // Cancellation is ignored; any other error goes to endSession.
                        if (t instanceof CancellationException) {
                            notifyUpdate();
                        } else {
                            new StringBuilder("mResponseObserver Exception: ").append(t.toString()).toString();
                            notifyUpdate();
                            endSession();
                        }
                    }

                    @Override
                    public void onComplete() {
                        notifyUpdate();
                        // After cancelListening, the client is shut down before finishStream
                        // closes the request.
                        if (restartPending) {
                            restartPending  = false;
                            shutdownClient();
                        }
                        finishStream();
                    }
                };

        // Word time offsets are required for the start and end times in onResponse; interim
        // results give non-final segments.
        RecognitionConfig recognitionConfig =
                RecognitionConfig.newBuilder()
                        .setEncoding(encoding)
                        .setLanguageCode(lang)
                        .setSampleRateHertz(sampleRate)
                        .setEnableAutomaticPunctuation(enableAutomaticPunctuation)
                        .setEnableWordTimeOffsets(true)
                        .build();
        streamingConfig =
                StreamingRecognitionConfig.newBuilder()
                        .setConfig(recognitionConfig)
                        .setInterimResults(true)
                        .build();

        // Leaves stopped true so that the next startSession proceeds.
        stopped = true;
    }

    /**
     * Reports onRetry to any listener first. If the stream is already stopped, it also reports
     * onStreamEnd and closes the request. Otherwise it sets stopping and stops, and the sending
     * thread calls finishStream on exit.
     */
    public final void endSession() {
        if (listener != null) {
            listener.onRetry();
        }

        if (stopped) {
            if (listener != null) {
                listener.onStreamEnd();
            }

            if (requestStream != null) {
                requestStream.closeSend();
                requestStream = null;
            }
        } else {
            stopping = true;
            markStopped();
        }
    }


    /**
     * Opens a request stream and sends the config request before any audio, as the streaming API
     * requires the config first. When the token is near expiry, it stops instead.
     */
    public final void startStream() {
        long now = System.currentTimeMillis();
        boolean estimateExpired = isExpiringSoon(now);
        if (estimateExpired) {
            markStopped();
            return;
        }

        // Rebuilds the client with the pending token, keeping the old expiry, and recurses once
        // with pendingToken cleared.
        if (pendingToken != null) {
            new StringBuilder("mExpirationTime=").append(mExpirationTime).toString();
            shutdownClient();
            grant(pendingToken, mExpirationTime);
            pendingToken = null;
            startStream();
        } else {
            try {
                requestStream = speechClient.streamingRecognizeCallable().splitCall(responseObserver);
                lastRequest = StreamingRecognizeRequest.newBuilder()
                        .setStreamingConfig(streamingConfig)
                        .build();
                requestStream.send(lastRequest);
            } catch (Exception e) {
                // A failed open reports failure if the stream is already stopping, and restarts
                // through endSession otherwise.
                if (stopping) {
                    reportFailure();
                } else {
                    endSession();
                }
            }
        }

        // Base for sendAudio's reopen check; it is also set after a failed open.
        lastSendTime = System.currentTimeMillis();
    }

    /**
     * Half-closes the request and cancels the response stream before sendAudio reopens it.
     */
    public final void closeRequest() {
        if (requestStream != null) {
            requestStream.closeSend();
            requestStream = null;
        }

        streamController.cancel();
    }

    public void finishStream() {
        if (listener != null) {
            listener.onStreamEnd();
        }

        if (requestStream != null) {
            requestStream.closeSend();
            requestStream = null;
        }
    }

    /**
     * Runs only when stopped. It resets per-session timing and queued audio, arms the watchdog,
     * opens the stream, then replaces the sending thread.
     */
    public void startSession() {
        new StringBuilder("mStop=").append(stopped).toString();
        if (!stopped) {
            return;
        }

        pendingResult = null;
        lastResultEndMs = 0;
        timeOffset = 0;
        baseTime = 0;
        elapsedMs = 0;
        stopped = false;
        stopping = false;
        restartPending = false;

        audioQueue.clear();

        resetTimeout();
        startStream();

        interruptThread();
        recognitionThread = new Thread("SpeechX_to_text") {
            @Override
            public void run() {
                while (!stopped) {
                    try {
                        // Loops again without waiting while no request stream is open.
                        if (requestStream == null) {
                            continue;
                        }

                        // A send-ready stream counts as a response for the watchdog.
                        if (requestStream.isSendReady()) {
                            if (!resultReceived) {
                                resultReceived = true;
                                if (timeoutHandler != null) {
                                    timeoutHandler.removeCallbacks(timeoutTask);
                                }
                            }
                        }

                        // take blocks until audio arrives; interruptThread wakes it.
                        sendAudio(audioQueue.take());
                    } catch (Exception e) {
                        notifyUpdate();
                        // An error while still running goes to endSession, which sets stopping and
                        // ends this loop.
                        if (!stopped && !stopping) {
                            endSession();
                        }
                    }
                }

                // After an error end, finishStream notifies the owner. A normal stop first drains
                // queued audio and then half-closes the request.
                if (stopping) {
                    finishStream();
                } else {
                    while(!audioQueue.isEmpty()) {
                        try {
                            sendAudio(audioQueue.take());
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }

                    }
                    if (requestStream != null) {
                        requestStream.closeSend();
                        requestStream = null;
                    }
                }
            }
        };
        recognitionThread.start();
    }

    /**
     * Drops data when no stream is open, and stops near token expiry.
     */
    public void sendAudio(ByteString data) {
        if (requestStream == null) {
            return;
        }

        long now = System.currentTimeMillis();
        if (isExpiringSoon(now)) {
            markStopped();
            return;
        }

        long passedMs = now - lastSendTime;
        // After 299 500 ms since the stream opened, it is closed and reopened. The old stream's
        // age goes to elapsedMs for shifting result times, and this chunk is sent on the new
        // stream.
        if (passedMs >= 299 * 1000 + 500) {
            closeRequest();

            elapsedMs = (int) passedMs;
            startStream();
        }

        lastRequest = StreamingRecognizeRequest.newBuilder()
                .setAudioContent(data)
                .build();
        requestStream.send(lastRequest);
    }
}
