/*
 * Converts one audio file into another format. A decoder picked by the source extension feeds PCM
 * into an encoder picked by the target extension. The decoder drives the work through start,
 * writeData and stop. Each outcome is posted to the main thread as a message code that onMessage
 * turns into a ResultListener call: 1 start, 3 success, 2 failure, 4 cancelled. running blocks a
 * second start until a result message clears it.
 */
package app.media.convert;

import android.text.TextUtils;

import app.util.AppUtils;

import app.media.convert.decode.AudioDecoder;
import app.media.convert.decode.CompressedDecoder;
import app.media.convert.decode.WavDecoder;
import app.media.convert.encode.AacEncoder;
import app.media.convert.encode.AudioEncoder;
import app.media.convert.encode.Mp3Encoder;
import app.media.convert.encode.WavEncoder;
import app.net.MessageDispatcher;

import java.io.File;
import java.io.IOException;

/**
 * 音频转码器
 */
public class EncodingRecorder implements MessageDispatcher.Callback, AudioDecoder.DecodeListener {

    public boolean cancelled;
    public boolean running;
    public AudioDecoder decoder;
    public AudioEncoder encoder;
    public ResultListener listener;
    public String sourcePath;
    public String targetPath;

    public interface ResultListener {
        void onStart();
        void onResult(boolean result, boolean canceled, String target);
    }

    public EncodingRecorder(String src, String target) {
        this.sourcePath = src;
        this.targetPath = target;
    }

    public void startEncoding() {
        // Ignored while a conversion is running; onMessage clears the flag on any result code.
        if (running) return;

        running = true;
        cancelled = false;
        if (TextUtils.isEmpty(sourcePath) || TextUtils.isEmpty(targetPath)) {
            MessageDispatcher.postObjToMain(this, 2, sourcePath);
            return;
        }

        // Extension checks are case-insensitive, and anything not ending in .wav is treated as a
        // compressed file.
        if (sourcePath.toLowerCase().endsWith(".wav")) {
            decoder = new WavDecoder();
        } else {
            decoder = new CompressedDecoder();
        }

        String target = targetPath.toLowerCase();
        if (target.endsWith(".aac")) {
            encoder = new AacEncoder();
        } else if (target.endsWith(".mp3")) {
            encoder = new Mp3Encoder();
        } else if (target.endsWith(".wav")) {
            encoder = new WavEncoder();
        } else {
            // 不支持的转码类型
            MessageDispatcher.postObjToMain(this, 2, sourcePath);
            // An unsupported target fails before any decoding starts.
            return;
        }


        // The listener must be set before decode so that start and writeData reach this object.
        decoder.listener = this;
        decoder.decode(sourcePath);

        MessageDispatcher.postObjToMain(this, 1, sourcePath);
    }

    @Override
    public void stop() {
        // A null encoder here means prepare or encode failed earlier, so the conversion is
        // reported as failed.
        if (encoder == null) {
            MessageDispatcher.postObjToMain(this, 2, sourcePath);
            return;
        }
        encoder.release();

        // A cancelled conversion deletes the partial target file and reports code 4 instead of the
        // target path.
        if (cancelled) {
            if (targetPath != null) {
                AppUtils.deleteRecursively(new File(targetPath));
            }
            MessageDispatcher.postEmptyToMain(this, 4);
        } else {
            MessageDispatcher.postObjToMain(this, 3, targetPath);
        }
    }


    @Override
    public void start(int sampleRate, int channels) {
        try {
            // On failure the encoder is cleared, so writeData drops further data and stop reports
            // failure.
            encoder.prepare(new File(targetPath), sampleRate, 128 * 1000, channels, 120);
        } catch (IOException ioe) {
            encoder = null;
            decoder.stop();
        }
    }

    @Override
    public void onMessage(int what, int arg1, int arg2, Object obj) {
        switch (what) {
            case 1:
                if (listener != null) listener.onStart();
                break;

            case 3:
                running = false;
                if (listener != null)
                    listener.onResult(true, false, (String) obj);
                break;

            case 2:
                running = false;
                if (listener != null)
                    listener.onResult(false, false, (String) obj);
                break;

            case 4:
                running = false;
                if (listener != null) listener.onResult(false, true, null);
                break;
        }
    }

    @Override
    public void writeData(byte[] data, int length) {
        // Empty chunks and chunks arriving after an encoder failure are skipped.
        if (encoder == null || length == 0) {
            return;
        }
        try {
            encoder.encode(data, length);
        } catch (IOException e) {
            encoder.release();
            encoder = null;
            decoder.stop();
        }
    }
}
