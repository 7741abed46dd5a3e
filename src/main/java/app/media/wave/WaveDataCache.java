/*
 * Builds 300-point waveforms for audio files and caches them in a map and in small binary files.
 * The cache key hashes the file's path, size and modification time. loadWave is the entry point:
 * it tries get (memory first, then disk). On a miss it reads the file on a worker thread, stores
 * the result through save and hands it to the view on the main thread. save and get are
 * synchronized because the worker thread and the UI share the map.
 */
package app.media.wave;

import com.solvavan.superrecorder.view.WaveView;

import app.net.MessageDispatcher;
import app.util.AppUtils;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.HashMap;

/**
 * Waveforms of audio files, 300 points each: kept in memory and in files under db/wave, keyed by
 * the file's path, size and time. The recorder saves the one it drew while recording; others are
 * read from the file (16-bit PCM WAV directly, other formats through WaveDecoder).
 */
public class WaveDataCache {
    /**
     * Volatile, so the double-checked creation in getInstance publishes a fully built object.
     */
    public static volatile WaveDataCache instance;
    public HashMap<String, WaveData> memory = new HashMap<>();

    public static class WaveData {
        public short[] samples;
        public int maxValue;

        public WaveData() {
        }
    }

    public static WaveDataCache getInstance() {
        if (instance == null) {
            synchronized (WaveDataCache.class) {
                if (instance == null) {
                    instance = new WaveDataCache();
                }
            }
        }
        return instance;
    }

    public String getKey(String path) {
        File file = new File(path);
        // Because size and time are part of the key, a rewritten file misses the cache instead of
        // showing its old waveform.
        return AppUtils.md5Hex(path + ":" + file.length() + ":" + file.lastModified());
    }

    public File getFile(String key) {
        return new File(AppUtils.getRecorderRoot(), "db/wave/" + key);
    }

    /**
     * type 1: drawn by the recorder, 0: read from the file.
     */
    public synchronized void save(int type, String key, WaveData data) {
        // The cache keeps its own copy of the samples, so later changes to the caller's array do
        // not reach it.
        WaveData copy = new WaveData();
        copy.samples = data.samples.clone();
        copy.maxValue = data.maxValue;
        memory.put(key, copy);
        File file = getFile(key);
        file.getParentFile().mkdirs();
        // Layout: maxValue, then the count, then count shorts, all big-endian as DataOutputStream
        // writes them.
        try (DataOutputStream out = new DataOutputStream(new FileOutputStream(file))) {
            out.writeInt(copy.maxValue);
            out.writeInt(copy.samples.length);
            for (short s : copy.samples) {
                out.writeShort(s);
            }
        } catch (IOException e) {
            // A half-written file would be read back wrongly, so it is deleted and only the memory
            // entry remains.
            file.delete();
        }
    }

    public synchronized WaveData get(String key) {
        WaveData data = memory.get(key);
        File file = getFile(key);
        // A memory hit skips the disk. A truncated or unreadable file gives null, so the caller
        // rebuilds the waveform.
        if (data == null && file.isFile()) {
            try (DataInputStream in = new DataInputStream(new FileInputStream(file))) {
                data = new WaveData();
                data.maxValue = in.readInt();
                data.samples = new short[in.readInt()];
                for (int i = 0; i < data.samples.length; i++) {
                    data.samples[i] = in.readShort();
                }
                memory.put(key, data);
            } catch (IOException e) {
                data = null;
            }
        }
        return data;
    }

    /**
     * Shows the file's waveform in the view; useCache false reads the file again.
     */
    public void loadWave(WaveView view, String path, boolean useCache) {
        String key = getKey(path);
        // With useCache false both layers are skipped, and the fresh read then overwrites the
        // stored entry.
        WaveData cached = useCache ? get(key) : null;
        if (cached != null) {
            view.setData(cached.samples, cached.maxValue);
            return;
        }
        // On a failed read nothing is saved and the view keeps whatever it already showed.
        new Thread(() -> {
            WaveData data = read(path);
            if (data != null) {
                save(0, key, data);
                MessageDispatcher.getMainHandler().post(() -> view.setData(data.samples, data.maxValue));
            }
        }).start();
    }

    public WaveData read(String path) {
        WaveData data = new WaveData();
        data.samples = new short[300];
        try {
            // Files that fail the WAV checks go through WaveDecoder with the same point count.
            if (!readWav(path, data)) {
                WaveDecoder decoder = new WaveDecoder();
                decoder.filePath = path;
                decoder.sampleCount = data.samples.length;
                decoder.prepare();
                decoder.decode();
                data.samples = decoder.waveform;
                data.maxValue = decoder.peak;
            }
        } catch (Exception e) {
            // Any failure returns null, which loadWave treats as nothing to show or cache.
            return null;
        }
        return data;
    }

    /**
     * A 16-bit PCM WAV: each point is the mean absolute sample of its share of the data. False for
     * any other file.
     */
    public boolean readWav(String path, WaveData data) throws IOException {
        try (RandomAccessFile file = new RandomAccessFile(path, "r")) {
            byte[] header = new byte[44];
            if (file.read(header) != 44) {
                return false;
            }
            ByteBuffer b = ByteBuffer.wrap(header).order(ByteOrder.LITTLE_ENDIAN);
            // All four header fields at offsets 0, 8, 20 and 34 must match; otherwise read falls
            // back to the decoder.
            if (b.getInt(0) != 0x46464952 || b.getInt(8) != 0x45564157 || b.getShort(20) != 1
                    || b.getShort(34) != 16) {
                return false;
            }
            // Counts 16-bit samples after the header. With 60,000 data bytes that is 30,000
            // samples; 300 points then give a step of 100 samples, so each point reads a 200-byte
            // chunk.
            long frames = (file.length() - 44) / 2;
            int points = data.samples.length;
            // The step is at least 1. With only 100 samples the step is 1 and the loop stops at
            // point 99, leaving points 100 to 299 at 0.
            long step = Math.max(1, frames / points);
            byte[] chunk = new byte[(int) step * 2];
            for (int i = 0; i < points && (long) i * step < frames; i++) {
                file.seek(44 + (long) i * step * 2);
                int read = file.read(chunk);
                long sum = 0;
                // Near the end, read may return fewer bytes or -1, so only the bytes actually read
                // are averaged.
                ByteBuffer samples = ByteBuffer.wrap(chunk, 0, Math.max(read, 0)).order(ByteOrder.LITTLE_ENDIAN);
                int n = 0;
                while (samples.remaining() >= 2) {
                    sum += Math.abs(samples.getShort());
                    n++;
                }
                // An empty chunk gives 0 instead of dividing by zero.
                data.samples[i] = (short) (n == 0 ? 0 : sum / n);
                data.maxValue = Math.max(data.maxValue, data.samples[i]);
            }
            return true;
        }
    }
}
