package app.media.convert.encode;

import android.media.MediaFormat;

/**
 * AMR-WB (16 kHz mono) with MediaCodec into a .amr file: the "#!AMR-WB" magic, then the
 * encoder's frames as they come (each starts with its own frame header).
 */
public class LowRateEncoder extends AacEncoder {

    @Override
    protected MediaFormat createFormat(int bitRate) {
        // Always mono, at the rate passed to prepare.
        MediaFormat format = MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_AMR_WB, sampleRate, 1);
        // AMR-WB modes run from 6.6 to 23.85 kbps.
        format.setInteger(MediaFormat.KEY_BIT_RATE, Math.max(6600, Math.min(bitRate, 23850)));
        format.setInteger(MediaFormat.KEY_MAX_INPUT_SIZE, 16384);
        return format;
    }

    @Override
    protected byte[] fileHeader() {
        // The AMR-WB file magic, written once before the first frame.
        return "#!AMR-WB\n".getBytes();
    }

    @Override
    protected byte[] frameHeader(int size) {
        // Frames are written bare.
        return new byte[0];
    }
}
