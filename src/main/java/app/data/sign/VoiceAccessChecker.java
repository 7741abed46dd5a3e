package app.data.sign;

/**
 * Told by RecognizerManager when recognition is switched on or off.
 */
public interface VoiceAccessChecker {
    boolean onRecognizerOpened();
    boolean onRecognizerClosed();
}
