/*
 * Static fallbacks for a metadata entry that report no wrapped format and no wrapped bytes; both
 * return null for any entry.
 */
package player.metadata;

import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.metadata.Metadata;

public final class MetadataEntryDefaults {

  public static Format getWrappedMetadataFormat(Metadata.Entry entry) {
    return null;
  }

  public static byte[] getWrappedMetadataBytes(Metadata.Entry entry) {
    return null;
  }

}
