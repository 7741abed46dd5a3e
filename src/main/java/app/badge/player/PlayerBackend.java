package app.badge.player;

/**
 * A marker type with no methods; ExoPlayerWrapper implements it.
 */
public interface PlayerBackend {
}
