/*
 * Static fallback that reports no stream keys; it returns an empty, immutable list whatever period
 * and keys are given.
 */
package player.source;

import com.google.android.exoplayer2.source.MediaPeriod;

import java.util.Collections;
import java.util.List;

public final class MediaPeriodDefaults {

  public static List getStreamKeys(MediaPeriod mediaPeriod, List streamKeys) {
    return Collections.emptyList();
  }

}
