/*
 * Static fallbacks for a media source factory.
 */
package player.source;

import android.net.Uri;

import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.MediaSourceFactory;

import java.util.List;

public final class MediaSourceFactoryDefaults {

  @Deprecated
  public static MediaSourceFactory setStreamKeys(MediaSourceFactory mediaSourceFactory, List streamKeys) {
    // Stream keys are ignored, and the same factory is returned so calls can still be chained.
    return mediaSourceFactory;
  }

  @Deprecated
  public static MediaSource createMediaSource(MediaSourceFactory mediaSourceFactory, Uri uri) {
    // A bare URI is wrapped in a media item and passed to the factory's item-based method.
    return mediaSourceFactory.createMediaSource(MediaItem.fromUri(uri));
  }

}
