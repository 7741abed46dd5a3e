/*
 * Encodes PCM to MP3 through jump3r's LameEncoder and writes its output straight to a buffered
 * file stream. prepare builds the encoder and the output buffer it fills, encode feeds it, and
 * release flushes its last frames and closes the file; the null check on lame makes later release
 * calls do nothing.
 */
package app.media.convert.encode;

import de.sciss.jump3r.lowlevel.LameEncoder;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import javax.sound.sampled.AudioFormat;

/**
 * MP3 (constant bit rate) with jump3r, a Java port of LAME; Android has no MP3 encoder of its
 * own.
 */
public class Mp3Encoder extends AudioEncoder {
    public LameEncoder lame;
    public OutputStream output;
    public byte[] mp3Buffer;

    @Override
    public int prepare(File out, int sampleRate, int bitRate, int channels, int periodFrames)
            throws IOException {
        this.sampleRate = sampleRate;
        this.channels = channels;
        // Input is signed 16-bit little-endian; the bit rate goes in as kbps, so 128000 becomes
        // 128.
        lame = new LameEncoder(new AudioFormat(sampleRate, 16, channels, true, false), bitRate / 1000,
                channels == 1 ? LameEncoder.CHANNEL_MODE_MONO : LameEncoder.CHANNEL_MODE_JOINT_STEREO,
                LameEncoder.QUALITY_MIDDLE, false);
        mp3Buffer = new byte[lame.getMP3BufferSize()];
        output = new BufferedOutputStream(new FileOutputStream(out));
        return bufferSize(sampleRate, channels, periodFrames);
    }

    @Override
    public void encode(byte[] data, int length) throws IOException {
        int chunk = lame.getPCMBufferSize();
        // Input is fed at most getPCMBufferSize bytes at a time, and each call's returned count of
        // MP3 bytes is written out.
        for (int off = 0; off < length; off += chunk) {
            int n = lame.encodeBuffer(data, off, Math.min(chunk, length - off), mp3Buffer);
            output.write(mp3Buffer, 0, n);
        }
    }

    @Override
    public void release() {
        if (lame == null) return;
        try {
            output.write(mp3Buffer, 0, lame.encodeFinish(mp3Buffer));
            output.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        lame.close();
        lame = null;
    }
}
