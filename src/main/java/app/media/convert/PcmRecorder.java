/*
 * Captures 16-bit PCM with AudioRecord and encodes it itself, optionally feeding the same samples
 * to a speech recognizer. startCapture picks the recognizer, the encoder by outputFormat (WAV,
 * MP3, AMR-WB or AAC), the record (playback capture or a plain source), audio effects and a
 * SoundEffect processor. prepareEncoder then starts a thread that reads chunks, passes them
 * through encodeChunk and tracks the peak level. Pause and resume toggle the capturing flag, while
 * stopCapture or releaseEncoder clear running so the thread tears everything down. The segment end
 * is posted to the main thread through MessageDispatcher, either from that thread or from the
 * recognizer's stop callback, and handled in onMessage.
 */
package app.media.convert;

import android.media.AudioAttributes;
import android.media.AudioFormat;
import android.media.AudioPlaybackCaptureConfiguration;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.media.audiofx.AcousticEchoCanceler;
import android.media.audiofx.AutomaticGainControl;
import android.media.audiofx.NoiseSuppressor;
import android.media.projection.MediaProjection;
import android.os.Build;
import android.util.Log;

import app.util.AppUtils;

import com.smp.soundtouchandroid.SoundTouch;

import app.net.MessageDispatcher;
import app.data.sign.OnlineSttAccount;
import app.data.sign.RecognizerManager;
import app.data.sign.RecognizerResultListener;
import app.data.sign.SpeechSegment;
import app.speech.online.OnlineRecognizer;
import app.speech.online.Recognizer;
import app.audio.effect.SoundEffect;
import app.speech.vosk.VoskQueueRecognizer;

import app.media.convert.encode.AacEncoder;
import app.media.convert.encode.AudioEncoder;
import app.media.convert.encode.LowRateEncoder;
import app.media.convert.encode.Mp3Encoder;
import app.media.convert.encode.WavEncoder;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class PcmRecorder extends BaseRecorder implements MessageDispatcher.Callback {
    /** 部分手机没有AutomaticGainControl */
    public AutomaticGainControl gainControl;
    /** 部分手机没有NoiseSuppressor */
    public NoiseSuppressor noiseSuppressor;
    /** 部分手机没有AcousticEchoCanceler */
    public AcousticEchoCanceler echoCanceler;

    public AudioRecord audioRecord;
    /**
     * Chunk size returned by the encoder's prepare. The capture loop reads at most this many
     * samples into sampleBuffer per pass.
     */
    public int bufferSize;
    public short[] sampleBuffer;
    /**
     * Written by the caller's thread and read by the capture thread, hence volatile. Clearing
     * running ends the loop and releases everything; clearing capturing only skips reads, so the
     * loop keeps going during a pause.
     */
    public volatile boolean running, capturing;
    public AudioEncoder encoder;

    /**
     * Largest sample of the latest chunk, written by the capture thread and read by getAmplitude.
     */
    public short peakLevel;

    public Recognizer recognizer;
    /**
     * True only when startCapture built a recognizer; cleared again when the recognizer reports it
     * has stopped.
     */
    public boolean recognizerEnabled;

    /**
     * Wraps the caller's listener so the recorder learns when recognition stops; it has effect
     * only after startCapture has enabled a recognizer. When recognition stops and recording is
     * false, the segment end is posted here, since the capture thread posts it only when
     * recognition is off.
     */
    @Override
    public void setConfig(final RecognizerResultListener listener) {
        if (recognizerEnabled) {
            recognizer.setListener(new RecognizerResultListener() {
                @Override
                public void onStopped() {
                    recognizerEnabled = false;
                    if (!recording) {
                        MessageDispatcher.postEmptyToMain(PcmRecorder.this, 0);
                    }
                    if (listener != null) {
                        listener.onStopped();
                    }
                }

                @Override
                public void onResult(SpeechSegment segment) {
                    if (listener != null) {
                        listener.onResult(segment);
                    }
                }
            });
        }
    }

    /**
     * Keeps the largest signed value among the first len samples, so negative swings are ignored
     * and silent or all-negative chunks give 0; for example [-3000, 1200, 800] gives 1200.
     */
    public final void updatePeak(short[] buf, int len) {
        short peak = 0;
        for (int i = 0; i < len; i++) {
            if (buf[i] > peak) {
                peak = buf[i];
            }
        }
        peakLevel = peak;
    }

    /**
     * capturing is cleared first so the loop stops issuing reads while the record is stopped; the
     * thread itself stays alive. Always returns true.
     */
    @Override
    public boolean pauseCapture() throws Exception {
        capturing = false;
        audioRecord.stop();
        if (recognizerEnabled) {
            recognizer.pause();
        }
        return true;
    }

    /**
     * Reverses pauseCapture: the loop reads again once capturing is set and the record is
     * recording.
     */
    @Override
    public void resumeCapture() throws Exception {
        capturing = true;
        audioRecord.startRecording();
        if (recognizerEnabled) {
            recognizer.resume();
        }
    }

    /**
     * Drops samples queued in the pitch shifter and signals the capture thread to finish. The
     * record, effects and encoder are released on that thread.
     */
    @Override
    public void stopCapture() throws Exception {
        if (processor.soundTouch != null) {
            processor.soundTouch.clearBuffer();
        }
        running = false;
    }

    /**
     * Receives the end message posted to the main thread, whatever its code, and ends the segment
     * there.
     */
    @Override
    public void onMessage(int what, int arg1, int arg2, Object obj) {
        handleSegmentEnd();
    }

    /**
     * Only signals the capture thread; the encoder is released by that thread after its loop ends.
     */
    @Override
    public void releaseEncoder() throws Exception {
        running = false;
    }

    /**
     * Maps peakLevel to 0..159, e.g. 1200 gives 160 * 1200 / 32768 = 5. It reads 0 before
     * startCapture and after the capture thread has released the record.
     */
    @Override
    public short getAmplitude() {
        if (audioRecord == null) {
            return 0;
        }
        return ((short) (160L * peakLevel / 32768));
    }

    /**
     * Checks the record and starts the thread that reads, processes and encodes until running is
     * cleared. Throws if startCapture has not created a record.
     */
    @Override
    public void prepareEncoder() throws Exception {
        if (audioRecord == null) {
            throw new NullPointerException("AudioRecord s null");
        }
        if (audioRecord.getState() == AudioRecord.STATE_UNINITIALIZED) {
            // Let go, so the next start capture sets up a new record and encoder.
            audioRecord.release();
            audioRecord = null;
            encoder.release();
            throw new IllegalStateException("AudioRecord`s state is STATE_UNINITIALIZED");
        }
        // Skipped when the record is already recording, so a second call does not start another
        // loop. The recognizer is started before any samples reach it.
        if (audioRecord.getRecordingState() != AudioRecord.RECORDSTATE_RECORDING) {
            if (recognizerEnabled) {
                recognizer.start();
            }
            new Thread() {
                @Override
                public void run() {
                    running = true;
                    capturing = true;
                    audioRecord.startRecording();
                    while (running) {
                        if (capturing) {
                            // AudioRecord.read returns negative error codes on failure; those and
                            // empty reads are skipped.
                            int len = audioRecord.read(sampleBuffer, 0, bufferSize);
                            if (len > 0) {
                                try {
                                    encodeChunk(PcmRecorder.this, sampleBuffer, len);
                                } catch (IOException ex) {
                                    // An encoding failure is reported with code 3, but the loop
                                    // keeps running.
                                    onError(3, ex.getMessage());
                                }
                                updatePeak(sampleBuffer, len);
                            }
                        }
                    }
                    // Teardown runs on this thread after the loop, in order: stop the record,
                    // release the effects bound to its session, release the record, then the
                    // encoder.
                    audioRecord.stop();
                    if (noiseSuppressor != null) {
                        noiseSuppressor.release();
                    }
                    if (gainControl != null) {
                        gainControl.release();
                    }
                    if (echoCanceler != null) {
                        echoCanceler.release();
                    }
                    audioRecord.release();
                    // Clearing the reference makes getAmplitude return 0 and lets the next
                    // startCapture build a new record.
                    audioRecord = null;
                    encoder.release();
                    if (recognizerEnabled) {
                        recognizer.stop();
                    }
                    // When a recognizer is active, the end message comes from its onStopped
                    // callback instead.
                    if (!recognizerEnabled) {
                        MessageDispatcher.postEmptyToMain(PcmRecorder.this, 0);
                    }
                }
            }.start();
        }
    }

    /**
     * Created in startCapture; its SoundTouch instance exists only when the effect is active.
     */
    public SoundEffect processor;

    /**
     * The recognizer gets the raw samples, and the encoder gets them after the sound effect. The
     * shorts are copied into a native-order byte buffer of len * 2 bytes, so 960 samples become
     * 1920 bytes. If process hands back the same buffer, the original array is encoded as is.
     */
    public static void encodeChunk(PcmRecorder recorder, short[] buf, int len) throws IOException {
        if (recorder.recognizerEnabled) {
            recorder.recognizer.feedShorts(buf, len);
        }
        ByteBuffer inBuf = ByteBuffer.allocate(len * 2).order(ByteOrder.nativeOrder());
        inBuf.asShortBuffer().put(buf, 0, len).position(0);
        ByteBuffer outBuf = recorder.processor.process(inBuf, inBuf.remaining());
        // A different non-empty buffer replaces the samples: 1800 bytes become 900 shorts. A
        // different but empty buffer leaves the original samples to be encoded.
        if (outBuf != inBuf && outBuf.remaining() > 0) {
            len = outBuf.remaining() / 2;
            buf = new short[len];
            outBuf.order(ByteOrder.nativeOrder()).asShortBuffer().get(buf);
        }
        recorder.encoder.encode(buf, len);
    }

    /**
     * Builds everything for one recording only when no record exists, so calling it again while
     * one is alive does nothing. The recognizer is set up first because its state decides which
     * audio effects are applied, and the encoder's prepare supplies the buffer size used by the
     * record.
     */
    @Override
    public void startCapture(int source, int sampleRate, int bitRate,
            int channelCount, int outputFormat, boolean noiseSuppress,
            boolean autoGain, String modelPath, String language, MediaProjection projection)
            throws Exception {
        if (audioRecord == null) {
            recognizerEnabled = false;
            recognizer = null;
            // Recognition needs a model path. Type 1 selects the online recognizer, which also
            // needs a network and a valid access token; any other type selects the Vosk queue
            // recognizer.
            if (modelPath != null) {
                if (RecognizerManager.getInstance().recognizerType == 1) {
                    // 有网络并且登录了才联网
                    if (AppUtils.getNetworkType() != -1
                            && OnlineSttAccount.getInstance().isAccessTokenValid()) {
                        recognizer = new OnlineRecognizer();
                    }
                } else {
                    recognizer = new VoskQueueRecognizer();
                }
                if (recognizer == null) {
                    recognizerEnabled = false;
                } else {
                    recognizer.setSessionInfo(modelPath, language, sampleRate, channelCount);
                    recognizerEnabled = true;
                }
            }
            int channelCfg = (channelCount == 1 ? AudioFormat.CHANNEL_IN_MONO // 单声道
                    : AudioFormat.CHANNEL_IN_STEREO); // 双声道
            AudioEncoder enc;
            // Literal 101 selects WAV and 100 MP3, while the next two branches match
            // MediaRecorder's encoder constants. Any other value throws before a record is
            // created.
            if (outputFormat == 101) {
                enc = new WavEncoder();
            } else if (outputFormat == 100) {
                enc = new Mp3Encoder();
            } else if (outputFormat == MediaRecorder.AudioEncoder.AMR_WB) {
                channelCfg = AudioFormat.CHANNEL_IN_MONO; // 只支持单声道
                // Rate and channel count are overwritten so the encoder, the record and the
                // recognizer all see 16 kHz mono, which is why the recognizer's session is set
                // again.
                sampleRate = 16000;
                channelCount = 1;
                if (recognizerEnabled) {
                    recognizer.setSessionInfo(modelPath, language, sampleRate, channelCount);
                }
                enc = new LowRateEncoder();
            } else if (outputFormat == MediaRecorder.AudioEncoder.AAC) {
                enc = new AacEncoder();
            } else {
                throw new IllegalArgumentException("unsupported encoder " + outputFormat);
            }
            this.encoder = enc;
            // The returned size sets both the sampleBuffer length and the record's buffer size.
            bufferSize = enc.prepare(currentFile, sampleRate, bitRate, channelCount, 120);
            sampleBuffer = new short[bufferSize];

            // 录制其他app播放的声音，需要Android 10以上
            if (source == MediaRecorder.AudioSource.REMOTE_SUBMIX && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                // Captures playback with media, game, voice-communication and unknown usages
                // through the given MediaProjection.
                AudioPlaybackCaptureConfiguration config = new AudioPlaybackCaptureConfiguration
                        .Builder(projection)
                        .addMatchingUsage(AudioAttributes.USAGE_MEDIA)
                        .addMatchingUsage(AudioAttributes.USAGE_GAME)
                        .addMatchingUsage(AudioAttributes.USAGE_VOICE_COMMUNICATION)
                        .addMatchingUsage(AudioAttributes.USAGE_UNKNOWN)
                        .build();
                audioRecord = new AudioRecord.Builder().setAudioPlaybackCaptureConfig(config)
                        .setAudioFormat(new AudioFormat.Builder()
                                .setEncoding(AudioFormat.ENCODING_PCM_16BIT)
                                .setChannelMask(channelCfg).setSampleRate(sampleRate).build())
                        .setBufferSizeInBytes(bufferSize).build();
            } else {
                // All other sources, and REMOTE_SUBMIX below API 29, use the plain constructor.
                audioRecord = new AudioRecord(source, sampleRate, channelCfg,
                        AudioFormat.ENCODING_PCM_16BIT, bufferSize);
            }
            int sessionId = audioRecord.getAudioSessionId();

            // 音频增强
            if (!recognizerEnabled) {
                // Noise suppression and gain control are skipped while a recognizer is active,
                // whereas echo cancellation below is enabled whenever the device offers it.
                if (noiseSuppress && NoiseSuppressor.isAvailable()) {
                    noiseSuppressor = NoiseSuppressor.create(sessionId);
                    if (!noiseSuppressor.getEnabled()) {
                        noiseSuppressor.setEnabled(true);
                    }
                }
                if (autoGain && AutomaticGainControl.isAvailable()) {
                    gainControl = AutomaticGainControl.create(sessionId);
                    if (!gainControl.getEnabled()) {
                        gainControl.setEnabled(true);
                    }
                }
            }
            if (AcousticEchoCanceler.isAvailable()) {
                echoCanceler = AcousticEchoCanceler.create(sessionId);
                if (!echoCanceler.getEnabled()) {
                    echoCanceler.setEnabled(true);
                }
            }
            audioRecord.setPositionNotificationPeriod(120);
            processor = new SoundEffect();
            Log.i("voice", "cc:" + channelCount + ",sr:" + sampleRate);
            // SoundTouch is set up with the final channel count and rate, after any AMR-WB
            // override.
            if (processor.active) {
                processor.soundTouch = new SoundTouch(0, channelCount, sampleRate, 2, 1.0F, processor.pitch);
            }
        }
    }
}
