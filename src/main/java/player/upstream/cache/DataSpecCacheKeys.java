/*
 * Picks the spec's own key, or else its URI string, so specs without a key that share a URI share
 * a cache entry.
 */
package player.upstream.cache;

import com.google.android.exoplayer2.upstream.DataSpec;

public final class DataSpecCacheKeys {

  public static String getCacheKey(DataSpec dataSpec) {
    String key = dataSpec.key;
    return key == null ? dataSpec.uri.toString() : key;
  }

}
