package app.media.convert.encode;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * The WAV writer: a 44-byte header, then the PCM as it comes. The header holds the data length
 * once release has run; {@link #writeWavHeader} mends a file whose writing was cut off.
 */
public class WavEncoder extends AudioEncoder {
    public RandomAccessFile file;
    public long dataLength;

    @Override
    public int prepare(File out, int sampleRate, int bitRate, int channels, int periodFrames)
            throws IOException {
        this.sampleRate = sampleRate;
        this.channels = channels;
        file = new RandomAccessFile(out, "rw");
        // Truncates an older, longer file so none of its bytes stay past the new data.
        file.setLength(0);
        // A zero-length header holds the place until release writes the real one.
        file.write(wavHeader(0, sampleRate, channels, sampleRate * channels * 2));
        dataLength = 0;
        return bufferSize(sampleRate, channels, periodFrames);
    }

    @Override
    public void encode(byte[] data, int length) throws IOException {
        file.write(data, 0, length);
        dataLength += length;
    }

    @Override
    public void release() {
        if (file == null) return;
        try {
            file.seek(0);
            // Rewrites the header in place with the final data length.
            file.write(wavHeader(dataLength, sampleRate, channels, sampleRate * channels * 2));
            file.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        file = null;
    }

    /**
     * The 44-byte header of a 16-bit PCM WAV file holding dataLen bytes of samples.
     */
    public static byte[] wavHeader(long dataLen, int sampleRate, int channels, int byteRate) {
        byte[] h = new byte[44];
        put(h, 0, "RIFF");
        // The RIFF size counts everything after its own 8 bytes: 36 more header bytes plus the
        // data.
        putInt(h, 4, (int) (dataLen + 36));
        put(h, 8, "WAVE");
        put(h, 12, "fmt ");
        putInt(h, 16, 16);
        h[20] = 1;
        // A one-byte write: the high byte of the 16-bit field stays 0.
        h[22] = (byte) channels;
        putInt(h, 24, sampleRate);
        putInt(h, 28, byteRate);
        h[32] = (byte) (channels * 2);
        h[34] = 16;
        put(h, 36, "data");
        // The cast keeps the low 32 bits, which WAV readers take as unsigned.
        putInt(h, 40, (int) dataLen);
        return h;
    }

    /**
     * Rewrites the header of a WAV file whose whole length, header included, is fileLength.
     */
    public static void writeWavHeader(File f, long fileLength, int sampleRate, int channels, int byteRate)
            throws IOException {
        try (RandomAccessFile raf = new RandomAccessFile(f, "rw")) {
            // For example, a 88244-byte file gets a data length of 88200; a file shorter than 44
            // bytes gets 0. Only the first 44 bytes are overwritten.
            raf.write(wavHeader(Math.max(0, fileLength - 44), sampleRate, channels, byteRate));
        }
    }

    private static void put(byte[] h, int at, String s) {
        for (int i = 0; i < 4; i++) h[at + i] = (byte) s.charAt(i);
    }

    private static void putInt(byte[] h, int at, int v) {
        // Little-endian, as RIFF stores numbers.
        for (int i = 0; i < 4; i++) h[at + i] = (byte) (v >> (8 * i));
    }
}
