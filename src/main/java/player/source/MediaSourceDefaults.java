/*
 * Static fallbacks for a media source: every source counts as a single window and has no tag and
 * no initial timeline.
 */
package player.source;

import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.source.MediaSource;

public final class MediaSourceDefaults {

  public static boolean isSingleWindow(MediaSource mediaSource) {
    return true;
  }

  @Deprecated
  public static Object getTag(MediaSource mediaSource) {
    return null;
  }

  public static Timeline getInitialTimeline(MediaSource mediaSource) {
    return null;
  }

}
