package app.badge.player;

/**
 * Receives the playback position and duration in milliseconds.
 */
public interface ProgressListener {

    /*
     * Keep this small. It may be called frequently.
     */
    void onProgress(long position, long duration);

}
