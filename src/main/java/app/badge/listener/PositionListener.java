/*
 * Receives playback position and duration, plus a fromUser flag.
 */
package app.badge.listener;

public interface PositionListener {
    void onPositionChanged(long position, long duration, boolean fromUser);
}
