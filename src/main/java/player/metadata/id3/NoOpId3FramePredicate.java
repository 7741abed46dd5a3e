/*
 * Singleton ID3 frame predicate that answers false for every major version and frame id, so a
 * decoder using it keeps no frames.
 */
package player.metadata.id3;

import com.google.android.exoplayer2.metadata.id3.Id3Decoder;

public final class NoOpId3FramePredicate implements Id3Decoder.FramePredicate {

  public static final NoOpId3FramePredicate INSTANCE = new NoOpId3FramePredicate();

  private NoOpId3FramePredicate() {}

  @Override
  public final boolean evaluate(int majorVersion, int id0, int id1, int id2, int id3) {
    Id3Decoder.NO_FRAMES_PREDICATE.evaluate(majorVersion, id0, id1, id2, id3);
    return false;
  }

}
