/*
 * Decodes the first audio track of a file into a waveform of sampleCount amplitude points, one per
 * decoded output buffer, and tracks the largest point in peak. The caller sets filePath and
 * sampleCount, calls prepare() to open the extractor and configure the decoder, then decode() to
 * run a blocking loop that fills waveform and advances index. decode() feeds the codec from the
 * extractor, jumping ahead when reading lags index times stepUs, and releases codec and extractor
 * when it ends.
 */
package app.media.wave;

import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.os.Build;

import java.nio.ByteBuffer;

public class WaveDecoder {
    public MediaExtractor extractor;
    public MediaCodec codec;
    /**
     * Microseconds of audio that one waveform point stands for; set by prepare from the track
     * duration.
     */
    public long stepUs;

    public short[] waveform;
    /**
     * Next waveform slot to fill; also sets the time the extractor is expected to have reached.
     */
    public int index;
    public boolean finished;
    public int peak;

    public int sampleCount;
    /**
     * Wait passed to each dequeue call; prepare lowers it to 30000 for paths ending in .wav.
     */
    public long timeoutUs = 100000;
    public int sampleRate;
    public String filePath;
    public int channelCount;


    public final void decode() {
        // codec stays null when prepare found no audio track or was not called, and then nothing
        // is decoded.
        if (codec == null) return;
        codec.start();
        MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
        System.out.println("WaveViewSTART DECODE");
        // Each pass queues at most one input buffer and takes at most one output buffer; the loop
        // leaves only through the release code at the bottom.
        while (true) {
            //输入
            if (!finished) {
                long sampleTime = extractor.getSampleTime();
                long seekTo = index * stepUs;
                // Example: stepUs 50000 and index 10 give a target of 500000; a sample time of
                // 300000 is more than 100000 behind, so the extractor jumps to the next sync frame
                // at or after 500000. A smaller lag is read through.
                if (sampleTime < seekTo - 100000) {
                    System.out.println("WaveViewSEEK_TO : mIndex="
                            + index + ", seekTo=" + seekTo + ", sampleTime=" + sampleTime);
                    extractor.seekTo(seekTo, MediaExtractor.SEEK_TO_NEXT_SYNC);
                }
                int inIndex = codec.dequeueInputBuffer(timeoutUs);
                System.out.println("WaveViewdequeueInputBuffer inIndex:" + inIndex);
                if (inIndex >= 0) {
                    ByteBuffer buffer = codec.getInputBuffer(inIndex);
                    if (buffer == null) {
                        System.out.println("WaveViewInputBuffer IS NULL");
                        // Continuing leaves the dequeued input buffer unqueued and starts the pass
                        // again.
                        continue;
                    }
                    int sampleSize = extractor.readSampleData(buffer, 0);
                    if (sampleSize < 0) {
                        System.out.println("WaveViewInputBuffer BUFFER_FLAG_END_OF_STREAM");
                        // A negative size means the extractor has no more data; an empty buffer
                        // flagged end of stream makes the codec flush and later return the flag on
                        // an output buffer.
                        codec.queueInputBuffer(inIndex, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                    } else {
                        codec.queueInputBuffer(inIndex, 0, sampleSize, sampleTime, 0);
                        // Advancing only after queuing means the next pass reads the following
                        // sample.
                        extractor.advance();
                    }
                }

                //输出
                int outIndex = codec.dequeueOutputBuffer(info, timeoutUs);
                switch (outIndex) {
                    case MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED: {
                        System.out.println("WaveViewINFO_OUTPUT_BUFFERS_CHANGED");
                        break;
                    }
                    case MediaCodec.INFO_OUTPUT_FORMAT_CHANGED: {
                        MediaFormat newFormat = codec.getOutputFormat();
                        System.out.println("WaveViewNew format " + newFormat);
                        break;
                    }
                    case MediaCodec.INFO_TRY_AGAIN_LATER: {
                        System.out.println("WaveViewdequeueOutputBuffer timed out!");
                        break;
                    }
                    default: {
                        // Here outIndex is a real output buffer index rather than a status code.
                        ByteBuffer buffer = codec.getOutputBuffer(outIndex);
                        if (buffer != null) {
                            // Output is read as 16-bit little-endian PCM: bytes 0x34 then 0x12
                            // give low 0x34, high 0x1200 after the shift, and the sample 0x1234.
                            byte[] bytes = new byte[info.size];
                            buffer.get(bytes);
                            buffer.clear();
                            short data = 0;
                            // An odd trailing byte is dropped by the integer division; an empty
                            // buffer leaves the point at 0.
                            int len = bytes.length / 2;
                            if (len != 0) {
                                short[] samples = new short[len];
                                for (int i = 0; i < len; i++) {
                                    short low = (short)(bytes[i * 2] & 0xff);
                                    short high = (short)(bytes[i * 2 + 1] & 0xff);
                                    high <<= 8;
                                    samples[i] = (short)(low | high);
                                }
                                int sum = 0;
                                // A sum of magnitudes, so positive and negative samples do not
                                // cancel.
                                for (int i = 0; i < len; i++) {
                                    sum += Math.abs(samples[i]);
                                }
                                if (len > 0) {
                                    // Example: samples 100, -300 and 200 have magnitudes summing
                                    // to 600, giving a point of 200.
                                    data = (short)(sum / len);
                                }
                            }
                            short absData = (short)Math.abs(data);
                            if (absData > peak) {
                                peak = absData;
                            }
                            // The buffer goes back to the codec before the slot check, so it is
                            // returned even when the point is not stored.
                            codec.releaseOutputBuffer(outIndex, false);
                            // Once all sampleCount slots are full, further output is discarded and
                            // the next pass goes straight to the release code.
                            if (index >= sampleCount){
                                finished = true;
                            } else {
                                waveform[index] = absData;
                                index++;
                                System.out.println("WaveViewOUT_DATA data:" + data + ", index=" + index + ", len=" + len);
                            }
                        }
                    }
                }

                //结束
                if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                    System.out.println("WaveViewOutputBuffer BUFFER_FLAG_END_OF_STREAM");
                } else {
                    // Without end of stream the loop repeats; with it, or once finished is true,
                    // control falls through to the release code.
                    continue;
                }
            }
            // codec and extractor are nulled here, so a second decode() returns at once until
            // prepare() runs again.
            codec.stop();
            codec.release();
            codec = null;
            extractor.release();
            extractor = null;
            finished = true;
            break;
        }
    }

    /**
     * Resets the decode state and allocates waveform with sampleCount slots, so filePath and
     * sampleCount must be set beforehand; then opens the file and picks the first track whose MIME
     * type starts with "audio".
     */
    public final void prepare() throws Exception {
        finished = false;
        index = 0;
        peak = 0;
        waveform = new short[sampleCount];

        timeoutUs = filePath != null && filePath.toLowerCase().endsWith(".wav") ? 30000 : 100000;

        extractor = new MediaExtractor();
        // An unreadable path makes setDataSource throw IOException, which prepare passes on to the
        // caller.
        extractor.setDataSource(filePath);
        int extractIndex = -1;
        int numTracks = extractor.getTrackCount();
        for (int i = 0; i < numTracks; i++) {
            MediaFormat format = extractor.getTrackFormat(i);
            String mime = format.getString(MediaFormat.KEY_MIME);
            if (mime != null && mime.startsWith("audio")) {
                extractIndex = i;
                break;
            }
        }
        if (extractIndex >= 0) {
            extractor.selectTrack(extractIndex);
            MediaFormat format = extractor.getTrackFormat(extractIndex);
            String mime = format.getString(MediaFormat.KEY_MIME);

            codec = MediaCodec.createDecoderByType(mime);
            sampleRate = format.getInteger(MediaFormat.KEY_SAMPLE_RATE);
            channelCount = format.getInteger(MediaFormat.KEY_CHANNEL_COUNT);
            long duration;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                duration = format.getLong(MediaFormat.KEY_DURATION, 0L);
            } else {
                // Before Android 10 (Q) the overload with a default is not available, so a track
                // without a duration throws here instead of giving 0.
                duration = format.getLong(MediaFormat.KEY_DURATION);
            }
            // Example: a 10000000 us track with sampleCount 200 gives stepUs 50000. A duration of
            // 0 falls back to one second per point; otherwise sampleCount must be non-zero for the
            // division.
            stepUs = duration == 0 ? 1000000L : duration / sampleCount;
            format.setInteger(MediaFormat.KEY_MAX_INPUT_SIZE, 256);
            codec.configure(format, null, null, 0);
        } else {
            // No audio track: nothing will be decoded, so the extractor is let go here.
            extractor.release();
        }
    }

}
