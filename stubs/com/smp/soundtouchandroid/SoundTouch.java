package com.smp.soundtouchandroid;

import java.util.Arrays;

/**
 * Stand-in for SoundTouch-Android's SoundTouch (Steve Myers' wrapper of the SoundTouch native
 * library, not served): the members the app calls, processing 16-bit little-endian PCM in Java.
 * Tempo is changed by overlap-add of Hann-windowed 40 ms frames (half-frame synthesis hop, analysis
 * hop scaled by the stretch, each frame shifted by up to 10 ms to join the last in phase), pitch
 * by resampling the stretched sound with linear interpolation. As in the library, each of the 16 track ids holds one processor, and the
 * static calls name it.
 */
public class SoundTouch {
    private static final SoundTouch[] tracks = new SoundTouch[16];

    public int track;
    private final int channels, frame, hop, seek;
    /** Analysis hop / synthesis hop, and the resampling step; both 1 leave the sound as it is. */
    private final double stretch, rate;
    private final float[] window, overlap;
    private float[] input = new float[0], stretched = new float[0];
    private int inputFrames, stretchedFrames, outputLength;
    private double inputPos, stretchedPos;
    /** Start of the last frame added, -1 before the first. */
    private int previous = -1;
    private byte[] output = new byte[0];

    public SoundTouch(int track, int channels, int samplingRate, int bytesPerSample, float tempo,
            float pitchSemi) {
        this.track = track;
        this.channels = channels;
        double pitch = Math.pow(2, pitchSemi / 12.0);
        stretch = tempo / pitch;
        rate = pitch;
        frame = Math.max(64, samplingRate / 25) & ~1;
        hop = frame / 2;
        seek = frame / 4;
        window = new float[frame];
        for (int i = 0; i < frame; i++) {
            window[i] = (float) (0.5 - 0.5 * Math.cos(2 * Math.PI * i / frame));
        }
        overlap = new float[frame * channels];
        tracks[track] = this;
    }

    public static void putBytes(int track, byte[] input, int length) {
        SoundTouch st = tracks[track];
        int frames = length / 2 / st.channels;
        float[] samples = new float[frames * st.channels];
        for (int i = 0; i < samples.length; i++) {
            samples[i] = (short) (input[2 * i] & 0xff | input[2 * i + 1] << 8);
        }
        st.process(samples, frames);
    }

    /** Moves up to toGet bytes of processed sound into output; returns how many. */
    public static int getBytes(int track, byte[] output, int toGet) {
        SoundTouch st = tracks[track];
        int n = Math.min(toGet, st.outputLength);
        n -= n % (2 * st.channels);
        System.arraycopy(st.output, 0, output, 0, n);
        st.outputLength -= n;
        System.arraycopy(st.output, n, st.output, 0, st.outputLength);
        return n;
    }

    /** Drops everything the track holds. */
    public static void clearBytes(int track) {
        SoundTouch st = tracks[track];
        st.inputFrames = st.stretchedFrames = st.outputLength = 0;
        st.inputPos = st.stretchedPos = 0;
        st.previous = -1;
        Arrays.fill(st.overlap, 0);
    }

    /** Pushes the sound still held inside through, padded with silence, for getBytes. */
    public static void finish(int track, int bufSize) {
        SoundTouch st = tracks[track];
        st.process(new float[st.frame * st.channels], st.frame);
    }

    public void clearBuffer() {
        clearBytes(track);
    }

    private void process(float[] samples, int frames) {
        if (stretch == 1) {
            stretched = append(stretched, stretchedFrames, samples, frames);
            stretchedFrames += frames;
        } else {
            input = append(input, inputFrames, samples, frames);
            inputFrames += frames;
            overlapAdd();
        }
        resample();
    }

    private void overlapAdd() {
        while (inputPos + frame + seek <= inputFrames) {
            int start = previous < 0 ? (int) inputPos : bestStart((int) inputPos);
            for (int i = 0; i < frame * channels; i++) {
                overlap[i] += input[start * channels + i] * window[i / channels];
            }
            stretched = append(stretched, stretchedFrames, overlap, hop);
            stretchedFrames += hop;
            System.arraycopy(overlap, hop * channels, overlap, 0, (frame - hop) * channels);
            Arrays.fill(overlap, (frame - hop) * channels, frame * channels, 0);
            previous = start;
            inputPos += hop * stretch;
        }
        int used = (int) Math.max(0, Math.min(inputPos - seek, previous + hop));
        System.arraycopy(input, used * channels, input, 0, (inputFrames - used) * channels);
        inputFrames -= used;
        inputPos -= used;
        previous -= used;
    }

    /**
     * The start within seek frames of nominal whose first half-frame best matches (normalized
     * cross-correlation, first channel) how the previous frame's sound goes on, so the frames
     * join in phase.
     */
    private int bestStart(int nominal) {
        int best = nominal, next = (previous + hop) * channels;
        double bestScore = Double.NEGATIVE_INFINITY;
        for (int k = Math.max(0, nominal - seek); k <= nominal + seek; k++) {
            double corr = 0, energy = 1e-9;
            for (int i = 0; i < hop * channels; i += channels) {
                float v = input[k * channels + i];
                corr += v * input[next + i];
                energy += v * v;
            }
            double score = corr / Math.sqrt(energy);
            if (score > bestScore) {
                bestScore = score;
                best = k;
            }
        }
        return best;
    }

    private void resample() {
        int bytes = ((int) Math.max(0, (stretchedFrames - stretchedPos) / rate) + 2) * channels * 2;
        if (output.length < outputLength + bytes) output = Arrays.copyOf(output, (outputLength + bytes) * 2);
        for (; stretchedPos + 1 < stretchedFrames; stretchedPos += rate) {
            int i = (int) stretchedPos;
            float t = (float) (stretchedPos - i);
            for (int c = 0; c < channels; c++) {
                float v = stretched[i * channels + c] * (1 - t) + stretched[(i + 1) * channels + c] * t;
                int s = Math.max(-32768, Math.min(32767, Math.round(v)));
                output[outputLength++] = (byte) s;
                output[outputLength++] = (byte) (s >> 8);
            }
        }
        int used = Math.min((int) stretchedPos, stretchedFrames);
        System.arraycopy(stretched, used * channels, stretched, 0, (stretchedFrames - used) * channels);
        stretchedFrames -= used;
        stretchedPos -= used;
    }

    private float[] append(float[] buffer, int frames, float[] samples, int count) {
        int used = frames * channels, n = count * channels;
        if (buffer.length < used + n) buffer = Arrays.copyOf(buffer, (used + n) * 2);
        System.arraycopy(samples, 0, buffer, used, n);
        return buffer;
    }
}
