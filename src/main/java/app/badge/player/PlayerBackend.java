package app.badge.player;

/**
 * A marker type with no methods. Callers cast it to ExoPlayerWrapper to use it.
 */
public interface PlayerBackend {
}
