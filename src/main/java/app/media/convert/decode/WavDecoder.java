/*
 * Parses a RIFF/WAVE header on the caller's thread, then streams the sample bytes to the listener
 * from the worker. open walks the chunk list, checks that fmt describes 16-bit PCM, and stops at
 * the data chunk, leaving the file pointer on the first sample byte and dataLength set; run reads
 * on from there. Multi-byte header fields are little-endian and go through readInt and readShort.
 */
package app.media.convert.decode;

import java.io.EOFException;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * Reads the PCM data of a RIFF/WAVE file (16-bit PCM).
 */
public class WavDecoder extends AudioDecoder {
    public RandomAccessFile file;
    public int sampleRate, channels;
    public long dataLength;

    @Override
    protected void open(String path) throws IOException {
        file = new RandomAccessFile(path, "r");
        try {
            byte[] id = new byte[4];
            file.readFully(id);
            if (!"RIFF".equals(new String(id, "US-ASCII"))) throw new IOException("not RIFF");
            // Skips the RIFF size field, which is not checked.
            file.skipBytes(4);
            file.readFully(id);
            if (!"WAVE".equals(new String(id, "US-ASCII"))) throw new IOException("not WAVE");
            // Chunks follow one another; fmt gives the format and data the samples. A data length
            // of 0 or past the end (a header never finished) means "up to the end of the file".
            while (true) {
                file.readFully(id);
                // Chunk sizes are unsigned 32-bit, so the int is widened with a mask.
                long size = readInt() & 0xffffffffL;
                String chunk = new String(id, "US-ASCII");
                if ("fmt ".equals(chunk)) {
                    int format = readShort();
                    channels = readShort();
                    sampleRate = readInt();
                    // Skips the 4-byte byte rate and the 2-byte block align.
                    file.skipBytes(6);
                    int bits = readShort();
                    if (format != 1 || bits != 16) throw new IOException("not 16-bit PCM");
                    // 16 of the chunk's bytes have been read; the rest, plus a pad byte when size
                    // is odd, is skipped, so size 18 moves 2 bytes on.
                    file.seek(file.getFilePointer() + size - 16 + (size & 1));
                } else if ("data".equals(chunk)) {
                    if (sampleRate == 0) throw new IOException("no fmt chunk");
                    long rest = file.length() - file.getFilePointer();
                    // For example, a 1044-byte file with the pointer at 44 and size 0 gives 1000
                    // bytes.
                    dataLength = size == 0 || size > rest ? rest : size;
                    return;
                } else {
                    file.seek(file.getFilePointer() + size + (size & 1));
                }
            }
        } catch (IOException e) {
            close();
            throw e;
        }
    }

    @Override
    protected void run() throws IOException {
        listener.start(sampleRate, channels);
        // 4096 frames per read: 8192 bytes for stereo.
        byte[] buffer = new byte[4096 * channels];
        long left = dataLength;
        while (!stopped && left > 0) {
            int n = file.read(buffer, 0, (int) Math.min(buffer.length, left));
            if (n <= 0) break;
            left -= n;
            listener.writeData(buffer, n);
        }
    }

    @Override
    protected void close() {
        try {
            if (file != null) file.close();
        } catch (IOException ignored) {
        }
    }

    private int readInt() throws IOException {
        return Integer.reverseBytes(file.readInt());
    }

    private int readShort() throws IOException {
        int lo = file.read(), hi = file.read();
        // read returns -1 at the end, so an OR below zero means either byte is missing.
        if ((lo | hi) < 0) throw new EOFException();
        return lo | hi << 8;
    }
}
