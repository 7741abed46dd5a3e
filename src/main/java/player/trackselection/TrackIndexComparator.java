/*
 * Singleton comparator that ranks every pair as equal, so a stable sort such as Collections.sort
 * leaves the order unchanged.
 */
package player.trackselection;

import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;

import java.util.Comparator;

public final class TrackIndexComparator implements Comparator {

  public static final TrackIndexComparator INSTANCE = new TrackIndexComparator();

  private TrackIndexComparator() {}

  @Override
  public final int compare(Object first, Object second) {
    return 0;
  }

}
