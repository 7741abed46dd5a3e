/*
 * Encodes PCM to AAC-LC through a started MediaCodec encoder and stores the frames either in an
 * MP4 track through MediaMuxer or, for other file names, as a raw stream where each frame gets its
 * own header. encode queues input and calls drain, which moves ready output into the file; release
 * queues end of stream, drains fully and closes codec, stream and muxer. createFormat, fileHeader
 * and frameHeader are the hooks a subclass replaces.
 */
package app.media.convert.encode;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.media.MediaMuxer;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;

/**
 * AAC-LC with MediaCodec: ADTS frames into a .aac file, or an MP4 track (MediaMuxer) for
 * .m4a and .mp4.
 */
public class AacEncoder extends AudioEncoder {
    /**
     * A rate's position in this array is the sampling-frequency index written into the ADTS
     * header.
     */
    private static final int[] RATES = {96000, 88200, 64000, 48000, 44100, 32000, 24000, 22050,
            16000, 12000, 11025, 8000, 7350};

    public MediaCodec codec;
    public MediaMuxer muxer;
    public int track = -1;
    public OutputStream output;
    public long framesIn;
    public MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();

    @Override
    public int prepare(File out, int sampleRate, int bitRate, int channels, int periodFrames)
            throws IOException {
        this.sampleRate = sampleRate;
        this.channels = channels;
        MediaFormat format = createFormat(bitRate);
        codec = MediaCodec.createEncoderByType(format.getString(MediaFormat.KEY_MIME));
        codec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
        codec.start();
        String name = out.getName().toLowerCase();
        if (name.endsWith(".m4a") || name.endsWith(".mp4")) {
            muxer = new MediaMuxer(out.getAbsolutePath(), MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
        } else {
            output = new BufferedOutputStream(new FileOutputStream(out));
            output.write(fileHeader());
        }
        return bufferSize(sampleRate, channels, periodFrames);
    }

    protected MediaFormat createFormat(int bitRate) {
        MediaFormat format = MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_AAC, sampleRate, channels);
        format.setInteger(MediaFormat.KEY_AAC_PROFILE, MediaCodecInfo.CodecProfileLevel.AACObjectLC);
        format.setInteger(MediaFormat.KEY_BIT_RATE, bitRate);
        format.setInteger(MediaFormat.KEY_MAX_INPUT_SIZE, 16384);
        return format;
    }

    protected byte[] fileHeader() {
        return new byte[0];
    }

    /** The 7-byte ADTS header of one AAC-LC frame of size bytes. */
    protected byte[] frameHeader(int size) {
        // A rate not listed keeps index 4, which is 44100 here.
        int len = size + 7, freq = 4;
        for (int i = 0; i < RATES.length; i++) {
            if (RATES[i] == sampleRate) freq = i;
        }
        // Sync word and flags come first, then profile, frequency index and channels, then the
        // 13-bit frame length spread over three bytes: for size 300, len is 307, the fourth byte's
        // low bits get 307 >> 11 = 0, the fifth 307 >> 3 = 38, the sixth (307 & 7) << 5 | 0x1F =
        // 0x7F.
        return new byte[]{(byte) 0xFF, (byte) 0xF1, (byte) (1 << 6 | freq << 2 | channels >> 2),
                (byte) ((channels & 3) << 6 | len >> 11), (byte) (len >> 3), (byte) ((len & 7) << 5 | 0x1F),
                (byte) 0xFC};
    }

    @Override
    public void encode(byte[] data, int length) throws IOException {
        int off = 0;
        while (off < length) {
            int in = codec.dequeueInputBuffer(10000);
            // With no free input buffer within 10 ms, draining output lets the encoder free one
            // before retrying.
            if (in < 0) {
                drain(false);
                continue;
            }
            ByteBuffer buffer = codec.getInputBuffer(in);
            buffer.clear();
            int n = Math.min(buffer.remaining(), length - off);
            // Only whole frames of 2 bytes per channel are queued; with stereo, 10002 bytes left
            // gives n = 10000.
            n -= n % (2 * channels);
            buffer.put(data, off, n);
            // The timestamp in microseconds comes from frames queued so far: after 44100 frames at
            // 44100 Hz it is 1000000.
            codec.queueInputBuffer(in, 0, n, framesIn * 1000000L / sampleRate, 0);
            framesIn += n / (2 * channels);
            off += n;
            drain(false);
        }
    }

    private void drain(boolean endOfStream) throws IOException {
        while (true) {
            // Non-blocking while encoding; at end of stream each dequeue waits 10 ms and the loop
            // keeps polling until the end-of-stream buffer arrives.
            int out = codec.dequeueOutputBuffer(info, endOfStream ? 10000 : 0);
            if (out == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                if (muxer != null) {
                    // The muxer needs its track added before start, and the encoder's output
                    // format is first known here; writes below are guarded by track >= 0.
                    track = muxer.addTrack(codec.getOutputFormat());
                    muxer.start();
                }
            } else if (out >= 0) {
                ByteBuffer buffer = codec.getOutputBuffer(out);
                // Codec-config buffers are not written as frames: the muxer gets that data through
                // the output format, and ADTS headers carry profile, rate and channels themselves.
                boolean config = (info.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0;
                if (!config && info.size > 0 && buffer != null) {
                    buffer.position(info.offset).limit(info.offset + info.size);
                    if (muxer != null) {
                        if (track >= 0) muxer.writeSampleData(track, buffer, info);
                    } else {
                        byte[] frame = new byte[info.size];
                        buffer.get(frame);
                        output.write(frameHeader(info.size));
                        output.write(frame);
                    }
                }
                codec.releaseOutputBuffer(out, false);
                if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) return;
            } else if (out == MediaCodec.INFO_TRY_AGAIN_LATER && !endOfStream) {
                return;
            }
        }
    }

    @Override
    public void release() {
        if (codec == null) return;
        try {
            // Waits up to 100 ms for an input buffer to carry the end-of-stream flag; without one,
            // remaining output is not drained before stop.
            int in = codec.dequeueInputBuffer(100000);
            if (in >= 0) {
                codec.queueInputBuffer(in, 0, 0, framesIn * 1000000L / sampleRate,
                        MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                drain(true);
            }
            codec.stop();
        } catch (IOException | IllegalStateException e) {
            e.printStackTrace();
        }
        codec.release();
        codec = null;
        try {
            if (output != null) output.close();
            // A muxer that never started, with track still -1, is not stopped; release below runs
            // either way.
            if (muxer != null && track >= 0) muxer.stop();
        } catch (IOException | IllegalStateException e) {
            e.printStackTrace();
        }
        if (muxer != null) muxer.release();
        output = null;
        muxer = null;
    }
}
