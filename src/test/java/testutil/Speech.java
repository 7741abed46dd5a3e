package testutil;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;

/**
 * Speech for the recognizers: espeak-ng says the words, sox makes them 16 kHz mono 16-bit.
 */
public final class Speech {
    /**
     * The spoken words as 16 kHz mono samples, followed by a second of quiet.
     */
    public static short[] say(String words) throws Exception {
        File dir = Files.createTempDirectory("speech").toFile();
        File out = new File(dir, "out.wav");
        File out16 = new File(dir, "out16.wav");
        run("espeak-ng", "-w", out.getPath(), words);
        // The "pad 0 1" effect adds no silence before the speech and one second after it, which
        // gives the quiet promised above.
        run("sox", out.getPath(), "-r", "16000", "-c", "1", "-b", "16", out16.getPath(), "pad", "0", "1");
        byte[] wav = Files.readAllBytes(out16.toPath());
        out.delete();
        out16.delete();
        dir.delete();
        // the samples follow the "data" chunk header
        int data = 12;
        // Chunks before "data" are skipped as a 4-byte id, a 4-byte size and the body. For
        // example, a 16-byte "fmt " chunk at offset 12 moves the search to 36.
        while (!new String(wav, data, 4, "US-ASCII").equals("data")) {
            data += 8 + ByteBuffer.wrap(wav, data + 4, 4).order(ByteOrder.LITTLE_ENDIAN).getInt();
        }
        // The sample count comes from the file length rather than the chunk's size field, and an
        // odd trailing byte is dropped.
        short[] samples = new short[(wav.length - data - 8) / 2];
        ByteBuffer.wrap(wav, data + 8, samples.length * 2).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer().get(samples);
        return samples;
    }

    static void run(String... command) throws Exception {
        // Output is discarded so that a full pipe can never stall the tool before waitFor returns.
        Process process = new ProcessBuilder(command).redirectErrorStream(true)
                .redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
        if (process.waitFor() != 0) {
            throw new IllegalStateException(String.join(" ", command) + " failed");
        }
    }
}
