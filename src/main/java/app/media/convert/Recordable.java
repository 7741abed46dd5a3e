package app.media.convert;

/**
 * 录音器接口
 */

public interface Recordable {
}
