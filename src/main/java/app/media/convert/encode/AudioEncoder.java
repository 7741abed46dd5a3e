package app.media.convert.encode;

import android.media.AudioFormat;
import android.media.AudioRecord;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Writes 16-bit PCM into an audio file: prepare once, encode the chunks, release at the end
 * (release also finishes the file).
 */
public abstract class AudioEncoder {
    public int sampleRate, channels;

    /**
     * Creates the output file and returns the capture buffer size that PcmRecorder reads with.
     */
    public abstract int prepare(File out, int sampleRate, int bitRate, int channels, int periodFrames)
            throws IOException;

    /** Encodes length bytes of 16-bit little-endian PCM. */
    public abstract void encode(byte[] data, int length) throws IOException;

    public void encode(short[] data, int length) throws IOException {
        byte[] bytes = new byte[length * 2];
        // Java shorts become little-endian byte pairs, the order every encode(byte[], int) takes.
        ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer().put(data, 0, length);
        encode(bytes, bytes.length);
    }

    /** Finishes and closes the file; safe to call more than once, or without prepare. */
    public abstract void release();

    /**
     * AudioRecord's minimum buffer (at least 100 ms) in bytes, rounded up to whole periods of
     * periodFrames frames.
     */
    public static int bufferSize(int sampleRate, int channels, int periodFrames) {
        int min = AudioRecord.getMinBufferSize(sampleRate, channels == 1
                ? AudioFormat.CHANNEL_IN_MONO : AudioFormat.CHANNEL_IN_STEREO, AudioFormat.ENCODING_PCM_16BIT);
        // For example, 44100 Hz stereo: 4410 frames (100 ms) beat a smaller minimum, round up to
        // 5120 with periods of 1024 frames, and give 20480 bytes.
        int frames = Math.max(min / (2 * channels), sampleRate / 10);
        frames = (frames + periodFrames - 1) / periodFrames * periodFrames;
        return frames * channels * 2;
    }
}
