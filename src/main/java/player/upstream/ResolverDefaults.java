/*
 * Static fallback that reports the given URI, unchanged, as the resolved one.
 */
package player.upstream;

import android.net.Uri;

import com.google.android.exoplayer2.upstream.ResolvingDataSource;

public final class ResolverDefaults {

  public static Uri resolveReportedUri(ResolvingDataSource.Resolver resolver, Uri uri) {
    return uri;
  }

}
