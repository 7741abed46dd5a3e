package app.data;

/**
 * Told when SpeechSession has locked or unlocked a recording.
 */
public interface StateListener {
    /**
     * @param locked  true after a lock, false after an unlock
     * @param success whether the recording's new state was stored
     */
    void onLockChanged(boolean locked, boolean success);
}
