/*
 * Static fallback that creates a data source by calling the factory's own no-argument
 * createDataSource.
 */
package player.upstream;

import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.HttpDataSource;

public final class HttpDataSourceFactoryDefaults {

  public static DataSource createDataSource(HttpDataSource.Factory factory) {
    return factory.createDataSource();
  }

}
