package player.extractor.wav;

import android.net.Uri;

import com.google.android.exoplayer2.extractor.Extractor;
import com.google.android.exoplayer2.extractor.ExtractorsFactory;
import com.google.android.exoplayer2.extractor.wav.WavExtractor;

import player.extractor.ExtractorsFactoryDefaults;

import java.util.List;
import java.util.Map;

/**
 * Singleton factory with a private constructor, so every caller shares INSTANCE and no other
 * instance can be built.
 */
public final class WavExtractorsFactory implements ExtractorsFactory {

  public static final WavExtractorsFactory INSTANCE = new WavExtractorsFactory();

  private WavExtractorsFactory() {}

  @Override
  public final Extractor[] createExtractors() {
    // Whatever WavExtractor.a() returns is passed through unchanged, with no extractors added or
    // removed.
    return WavExtractor.a();
  }

  @Override
  public Extractor[] createExtractors(Uri uri, Map<String, List<String>> responseHeaders) {
    return ExtractorsFactoryDefaults.createExtractors(this, uri, responseHeaders);
  }

}
