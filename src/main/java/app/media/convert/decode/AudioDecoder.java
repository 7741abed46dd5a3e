package app.media.convert.decode;

/**
 * Decodes an audio file into 16-bit little-endian PCM on a worker thread and hands it to the
 * listener: start with the format first, then the data in chunks, then stop, also after
 * {@link #stop()} or a read error.
 */
public abstract class AudioDecoder {

    public interface DecodeListener {
        void start(int sampleRate, int channels);
        void stop();
        void writeData(byte[] data, int length);
    }

    public DecodeListener listener;
    /**
     * Set from the caller's thread and read by the worker thread, so volatile.
     */
    public volatile boolean stopped;

    /**
     * Opens the file and starts decoding it. Returns false, without calling the listener, when
     * the file cannot be opened as this decoder's format.
     */
    public boolean decode(String path) {
        // Cleared so a decoder can run again after an earlier stop.
        stopped = false;
        try {
            open(path);
        } catch (Exception e) {
            // Subclasses close what they opened before throwing, so nothing is left to release
            // here.
            return false;
        }
        new Thread(() -> {
            try {
                run();
            } catch (Exception e) {
                // A failed read only ends the run; the finally block still closes and reports
                // stop.
                e.printStackTrace();
            } finally {
                // Closed before listener.stop, so the source is released by the time the listener
                // hears the end.
                close();
                if (listener != null) listener.stop();
            }
        }, "AudioDecoder").start();
        return true;
    }

    /**
     * Ends decoding early; the listener still gets its stop call from the worker thread.
     */
    public void stop() {
        stopped = true;
    }

    /** Opens the source and reads its format, on the caller's thread. */
    protected abstract void open(String path) throws Exception;

    /** Calls listener.start and then listener.writeData until the end or until stopped. */
    protected abstract void run() throws Exception;

    protected abstract void close();
}
