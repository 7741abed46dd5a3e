/*
 * Turns a compressed audio file into PCM by pumping samples from MediaExtractor through a
 * MediaCodec decoder. open, on the caller's thread, selects the first track whose MIME type starts
 * with audio/ and configures a decoder for it; run, on the worker thread, feeds and drains the
 * decoder until end of stream or stop. close releases both objects and is reached either from a
 * failed open or from the worker's finally.
 */
package app.media.convert.decode;

import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * Decodes the first audio track of a compressed file (aac, m4a, amr, mp3, ...) with
 * MediaExtractor and MediaCodec.
 */
public class CompressedDecoder extends AudioDecoder {
    public MediaExtractor extractor;
    public MediaCodec codec;
    public MediaFormat format;

    @Override
    protected void open(String path) throws IOException {
        extractor = new MediaExtractor();
        try {
            extractor.setDataSource(path);
            for (int i = 0; i < extractor.getTrackCount(); i++) {
                MediaFormat f = extractor.getTrackFormat(i);
                String mime = f.getString(MediaFormat.KEY_MIME);
                if (mime != null && mime.startsWith("audio/")) {
                    extractor.selectTrack(i);
                    format = f;
                    codec = MediaCodec.createDecoderByType(mime);
                    codec.configure(f, null, null, 0);
                    return;
                }
            }
            throw new IOException("no audio track in " + path);
        } catch (IOException | RuntimeException e) {
            // decode() returns false on this path, so the worker's close never runs; releasing
            // here frees whatever was already created.
            close();
            throw e;
        }
    }

    @Override
    protected void run() {
        // Reset on each run; listener.start waits for the first output buffer, by which time
        // format holds the decoder's output format.
        started = false;
        try {
            decodeLoop();
        } finally {
            // The listener always hears start before stop, even when nothing was decoded.
            if (!started) {
                // Reached only when no output buffer came before the loop ended or threw.
                listener.start(format.getInteger(MediaFormat.KEY_SAMPLE_RATE),
                        format.getInteger(MediaFormat.KEY_CHANNEL_COUNT));
            }
        }
    }

    private boolean started;

    private void decodeLoop() {
        codec.start();
        MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
        boolean inputDone = false;
        byte[] chunk = new byte[0];
        while (!stopped) {
            if (!inputDone) {
                // Waits up to 10 ms (the timeout is in microseconds) for a free input buffer; with
                // none, output is still polled below.
                int in = codec.dequeueInputBuffer(10000);
                if (in >= 0) {
                    ByteBuffer buffer = codec.getInputBuffer(in);
                    int size = extractor.readSampleData(buffer, 0);
                    // A negative size means no samples are left, so one empty buffer with the
                    // end-of-stream flag is queued.
                    if (size < 0) {
                        codec.queueInputBuffer(in, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                        inputDone = true;
                    } else {
                        codec.queueInputBuffer(in, 0, size, extractor.getSampleTime(), 0);
                        extractor.advance();
                    }
                }
            }
            int out = codec.dequeueOutputBuffer(info, 10000);
            if (out == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                // The decoder's own rate and channel count (HE-AAC, for one, doubles the rate).
                format = codec.getOutputFormat();
            } else if (out >= 0) {
                if (!started) {
                    started = true;
                    listener.start(format.getInteger(MediaFormat.KEY_SAMPLE_RATE),
                            format.getInteger(MediaFormat.KEY_CHANNEL_COUNT));
                }
                ByteBuffer buffer = codec.getOutputBuffer(out);
                if (info.size > 0 && buffer != null) {
                    // The copy array only grows: a 4096-byte frame allocates 4096 bytes and a
                    // later 2048-byte frame reuses them, so writeData gets the same array on each
                    // call.
                    if (chunk.length < info.size) chunk = new byte[info.size];
                    buffer.position(info.offset);
                    buffer.get(chunk, 0, info.size);
                    listener.writeData(chunk, info.size);
                }
                codec.releaseOutputBuffer(out, false);
                if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) break;
            }
        }
    }

    @Override
    protected void close() {
        if (codec != null) {
            try {
                // An IllegalStateException from stop is ignored so that both releases still run.
                codec.stop();
            } catch (IllegalStateException ignored) {
            }
            codec.release();
            codec = null;
        }
        if (extractor != null) {
            extractor.release();
            extractor = null;
        }
    }
}
