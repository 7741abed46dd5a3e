/*
 * Shared factory that offers only a WAV extractor and creates a new one on each call, so no
 * extractor instance is reused between calls.
 */
package player.extractor.wav;

import android.net.Uri;

import com.google.android.exoplayer2.extractor.Extractor;
import com.google.android.exoplayer2.extractor.ExtractorsFactory;
import com.google.android.exoplayer2.extractor.wav.WavExtractor;


import java.util.List;
import java.util.Map;

public final class WavExtractorsFactory implements ExtractorsFactory {

  public static final WavExtractorsFactory INSTANCE = new WavExtractorsFactory();

  private WavExtractorsFactory() {}

  @Override
  public final Extractor[] createExtractors() {
    return new Extractor[]{new WavExtractor()};
  }

  @Override
  public Extractor[] createExtractors(Uri uri, Map<String, List<String>> responseHeaders) {
    // The URI-and-headers form is left to the interface's default; no choice based on the URI or
    // headers is made here.
    return ExtractorsFactory.super.createExtractors(uri, responseHeaders);
  }

}
