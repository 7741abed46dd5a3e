/*
 * Playback lifecycle events; ExoPlayerWrapper sends ready, start and completion here.
 */
package app.badge.player;

public interface PlaybackCallback {

    void onReady();

    void onResume();

    void onStart();

    void onStop();

    void onComplete();
}
