package app.data.sign;

/**
 * Reports whether voice access is available or still pending.
 */
public interface VoiceAccessChecker {
    boolean isAvailable();
    boolean isPending();
}
