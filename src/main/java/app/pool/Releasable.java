package app.pool;

/**
 * Tracks the release state of a pooled object.
 */
public abstract class Releasable {
    // Throws if the object has already been released
    public abstract void release();

    public static class DefaultReleasable extends Releasable {
        @Override
        public void release() {
            if (released) {
                throw new IllegalStateException("Already released");
            }
        }
        /**
         * Volatile so a release on one thread is seen by checks on another.
         */
        public volatile boolean released = false;
    }

}
