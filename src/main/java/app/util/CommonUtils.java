package app.util;

/**
 * Small helpers of the spotlight and the picture picker.
 */
public class CommonUtils {

    /**
     * base + (to - from) * fraction: grows from base by the share fraction of the span.
     */
    public static float lerp(float to, float from, float fraction, float base) {
        // Example: to 10, from 4, fraction 0.5 and base 1 give 1 + 6 × 0.5 = 4.
        return base + (to - from) * fraction;
    }

    public static StringBuilder buildPath(String start) {
        return new StringBuilder(start);
    }
}
