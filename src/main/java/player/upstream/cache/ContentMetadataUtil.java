/*
 * Reads two cache metadata values. The content length is stored under exo_len and is -1 when
 * absent. The redirect URI is stored under exo_redir, parsed, or null when absent.
 */
package player.upstream.cache;

import android.net.Uri;

import com.google.android.exoplayer2.upstream.cache.ContentMetadata;

public final class ContentMetadataUtil {

  public static long getContentLength(ContentMetadata contentMetadata) {
    return contentMetadata.get("exo_len", -1L);
  }

  public static Uri getRedirectedUri(ContentMetadata contentMetadata) {
    String redirect = contentMetadata.get("exo_redir", (String) null);
    return redirect != null ? Uri.parse(redirect) : null;
  }

}
