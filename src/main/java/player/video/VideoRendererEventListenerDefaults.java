/*
 * Static no-op fallbacks for all eight video renderer events here: decoder initialization, input
 * format change, dropped frames, size change, first rendered frame, enable, disable and frame
 * processing offset. None reads its arguments, returns a value or touches the listener, so a
 * caller gets nothing back from any of them.
 */
package player.video;

import android.view.Surface;

import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.decoder.DecoderCounters;
import com.google.android.exoplayer2.video.VideoRendererEventListener;

public final class VideoRendererEventListenerDefaults {

  public static void onVideoDecoderInitialized(VideoRendererEventListener videoRendererEventListener,
      String decoderName, long initializedTimestampMs, long initializationDurationMs) {

  }

  public static void onVideoInputFormatChanged(VideoRendererEventListener videoRendererEventListener,
      Format format) {

  }

  /**
   * Dropped frame counts and their elapsed time are discarded.
   */
  public static void onDroppedFrames(VideoRendererEventListener videoRendererEventListener,
      int count, long elapsedMs) {

  }

  public static void onVideoSizeChanged(VideoRendererEventListener videoRendererEventListener,
      int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio) {

  }

  public static void onRenderedFirstFrame(VideoRendererEventListener videoRendererEventListener,
      Surface surface) {

  }

  public static void onVideoDisabled(VideoRendererEventListener videoRendererEventListener,
      DecoderCounters decoderCounters) {

  }

  public static void onVideoEnabled(VideoRendererEventListener videoRendererEventListener,
      DecoderCounters decoderCounters) {

  }

  /**
   * Offset totals and frame counts are discarded as well.
   */
  public static void onVideoFrameProcessingOffset(VideoRendererEventListener videoRendererEventListener,
      long totalProcessingOffsetUs, int frameCount) {

  }

}
