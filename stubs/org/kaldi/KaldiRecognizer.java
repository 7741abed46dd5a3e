package org.kaldi;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for Vosk's org.kaldi.KaldiRecognizer (vosk-android 0.3.x), with the members the app
 * calls. It recognizes for real by handing each utterance to Debian's pocketsphinx
 * (pocketsphinx_continuous with the model's files). Audio is 16-bit mono PCM at the rate given;
 * an utterance ends after 0.5 s of quiet that follows speech (or after 20 s), and then
 * AcceptWaveform decodes it and returns true, as Vosk does at an endpoint. Result() and
 * FinalResult() give Vosk's JSON: {"result": [{"conf", "end", "start", "word"}...], "text"},
 * times in seconds from the start of the stream. PartialResult() gives {"partial": ""}: no
 * hypothesis is formed before an utterance ends.
 */
public class KaldiRecognizer {
    static final int FRAME_MS = 10;
    static final int SPEECH_RMS = 500;
    static final int END_SILENCE_MS = 500;
    static final int MAX_UTTERANCE_MS = 20000;
    static final int LEAD_IN_MS = 300;

    final Model model;
    final int sampleRate;
    final int frameSamples;
    /** Samples of the current utterance (and a little quiet before it). */
    short[] samples = new short[16000];
    int count;
    /** Stream position, in samples, of samples[0]. */
    long offset;
    /** Samples already looked at for speech, in whole frames. */
    int scanned;
    boolean heardSpeech;
    int quietMs;
    String result;

    public KaldiRecognizer(Model model, float sampleRate) {
        this.model = model;
        this.sampleRate = (int) sampleRate;
        frameSamples = Math.max(1, this.sampleRate * FRAME_MS / 1000);
    }

    public boolean AcceptWaveform(byte[] data, int len) {
        short[] pcm = new short[len / 2];
        ByteBuffer.wrap(data, 0, pcm.length * 2).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer().get(pcm);
        return AcceptWaveform(pcm, pcm.length);
    }

    public boolean AcceptWaveform(short[] data, int len) {
        if (count + len > samples.length) {
            short[] grown = new short[Math.max(samples.length * 2, count + len)];
            System.arraycopy(samples, 0, grown, 0, count);
            samples = grown;
        }
        System.arraycopy(data, 0, samples, count, len);
        count += len;
        boolean endpoint = false;
        for (; scanned + frameSamples <= count; scanned += frameSamples) {
            long sum = 0;
            for (int i = scanned; i < scanned + frameSamples; i++) {
                sum += samples[i] * samples[i];
            }
            if (Math.sqrt((double) sum / frameSamples) >= SPEECH_RMS) {
                heardSpeech = true;
                quietMs = 0;
            } else {
                quietMs += FRAME_MS;
            }
            if (heardSpeech && (quietMs >= END_SILENCE_MS || (scanned / frameSamples) * FRAME_MS >= MAX_UTTERANCE_MS)) {
                endpoint = true;
                scanned += frameSamples;
                break;
            }
        }
        if (endpoint) {
            result = decode(scanned);
            return true;
        }
        if (!heardSpeech) {
            // Before speech only a short lead-in of quiet is kept.
            drop(Math.max(0, scanned - sampleRate * LEAD_IN_MS / 1000));
        }
        return false;
    }

    public String Result() {
        if (result == null) {
            return decode(count);
        }
        String text = result;
        result = null;
        return text;
    }

    public String PartialResult() {
        try {
            return new JSONObject().put("partial", "").toString(2);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    public String FinalResult() {
        if (result != null) {
            return Result();
        }
        return decode(count);
    }

    public void delete() {
        samples = new short[0];
        count = 0;
        scanned = 0;
    }

    /** Removes the first n samples of the buffer, moving the stream position on. */
    private void drop(int n) {
        System.arraycopy(samples, n, samples, 0, count - n);
        count -= n;
        scanned -= n;
        offset += n;
    }

    /** Decodes the first n samples as one utterance and drops them. */
    private String decode(int n) {
        JSONArray words = new JSONArray();
        StringBuilder text = new StringBuilder();
        try {
            if (heardSpeech && n > 0) {
                for (String[] word : pocketsphinx(n)) {
                    double start = Double.parseDouble(word[1]) + (double) offset / sampleRate;
                    double end = Double.parseDouble(word[2]) + (double) offset / sampleRate;
                    words.put(new JSONObject().put("conf", Double.parseDouble(word[3]))
                            .put("end", end).put("start", start).put("word", word[0]));
                    text.append(text.length() == 0 ? "" : " ").append(word[0]);
                }
            }
            drop(n);
            heardSpeech = false;
            quietMs = 0;
            JSONObject json = new JSONObject();
            if (words.length() > 0) {
                json.put("result", words);
            }
            return json.put("text", text.toString()).toString(2);
        } catch (JSONException | IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Runs pocketsphinx_continuous on the first n samples (as a 16 kHz WAV file) and returns its
     * words {word, start, end, confidence}, without silences, fillers and pronunciation numbers.
     */
    private List<String[]> pocketsphinx(int n) throws IOException {
        File wav = File.createTempFile("utterance", ".wav");
        try {
            writeWav(wav, resample(n));
            Process process = new ProcessBuilder("pocketsphinx_continuous", "-infile", wav.getPath(),
                    "-hmm", model.acousticModel.getPath(), "-lm", model.languageModel.getPath(),
                    "-dict", model.dictionary.getPath(), "-time", "yes", "-logfn", "/dev/null")
                    .redirectError(ProcessBuilder.Redirect.DISCARD).start();
            List<String[]> words = new ArrayList<>();
            try (BufferedReader out = new BufferedReader(new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8))) {
                for (String line; (line = out.readLine()) != null; ) {
                    String[] fields = line.trim().split(" ");
                    // "word start end confidence" lines; the other lines are whole hypotheses
                    if (fields.length == 4 && fields[1].matches("[0-9.]+") && !fields[0].startsWith("<")
                            && !fields[0].startsWith("[") && !fields[0].startsWith("++")) {
                        fields[0] = fields[0].replaceAll("\\(\\d+\\)$", "");
                        words.add(fields);
                    }
                }
            }
            process.waitFor();
            return words;
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new IOException(e);
        } finally {
            wav.delete();
        }
    }

    /** The first n samples at 16 kHz (pocketsphinx's acoustic model rate), linearly resampled. */
    private short[] resample(int n) {
        if (sampleRate == 16000) {
            short[] out = new short[n];
            System.arraycopy(samples, 0, out, 0, n);
            return out;
        }
        short[] out = new short[(int) ((long) n * 16000 / sampleRate)];
        for (int i = 0; i < out.length; i++) {
            double at = (double) i * sampleRate / 16000;
            int j = (int) at;
            double next = j + 1 < n ? samples[j + 1] : samples[j];
            out[i] = (short) (samples[j] + (next - samples[j]) * (at - j));
        }
        return out;
    }

    private static void writeWav(File file, short[] pcm) throws IOException {
        ByteBuffer header = ByteBuffer.allocate(44 + pcm.length * 2).order(ByteOrder.LITTLE_ENDIAN);
        header.put("RIFF".getBytes(StandardCharsets.US_ASCII)).putInt(36 + pcm.length * 2)
                .put("WAVEfmt ".getBytes(StandardCharsets.US_ASCII)).putInt(16).putShort((short) 1).putShort((short) 1)
                .putInt(16000).putInt(32000).putShort((short) 2).putShort((short) 16)
                .put("data".getBytes(StandardCharsets.US_ASCII)).putInt(pcm.length * 2);
        header.asShortBuffer().put(pcm);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(header.array());
        }
    }
}
