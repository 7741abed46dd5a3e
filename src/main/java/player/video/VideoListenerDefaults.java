/*
 * Static no-op fallbacks for video listener events: surface size changes, video size changes and
 * the first rendered frame are all ignored.
 */
package player.video;

import com.google.android.exoplayer2.video.VideoListener;

public final class VideoListenerDefaults {

  public static void onSurfaceSizeChanged(VideoListener videoListener, int surfaceWidth,
      int surfaceHeight) {

  }

  public static void onVideoSizeChanged(VideoListener videoListener, int width, int height,
      int unappliedRotationDegrees, float pixelWidthHeightRatio) {

  }

  public static void onRenderedFirstFrame(VideoListener videoListener) {

  }

}
