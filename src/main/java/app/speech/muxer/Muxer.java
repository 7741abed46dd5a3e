/*
 * Declares no methods; implementers such as Mp4Muxer share only this type.
 */
package app.speech.muxer;

public interface Muxer {
}
