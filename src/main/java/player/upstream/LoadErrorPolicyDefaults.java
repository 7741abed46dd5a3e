/*
 * Static fallbacks for a load error policy. The forms that take a LoadErrorInfo unpack it and call
 * the policy's four-argument methods.
 */
package player.upstream;

import com.google.android.exoplayer2.upstream.LoadErrorHandlingPolicy;

import java.io.IOException;

public final class LoadErrorPolicyDefaults {

  @Deprecated
  public static long getBlacklistDurationMsFor(LoadErrorHandlingPolicy loadErrorHandlingPolicy,
      int dataType, long loadDurationMs, IOException exception, int errorCount) {
    // The four-argument forms here do no work and throw UnsupportedOperationException for any
    // input.
    throw new UnsupportedOperationException();
  }

  @Deprecated
  public static long getRetryDelayMsFor(LoadErrorHandlingPolicy loadErrorHandlingPolicy,
      int dataType, long loadDurationMs, IOException exception, int errorCount) {
    throw new UnsupportedOperationException();
  }

  public static long getBlacklistDurationMsFor(LoadErrorHandlingPolicy loadErrorHandlingPolicy,
      LoadErrorHandlingPolicy.LoadErrorInfo errorInfo) {
    // The data type comes from mediaLoadData, the load duration from loadEventInfo, and the
    // exception and error count straight from the info. The retry form below unpacks the same four
    // values.
    return loadErrorHandlingPolicy.getBlacklistDurationMsFor(errorInfo.mediaLoadData.dataType,
        errorInfo.loadEventInfo.loadDurationMs, errorInfo.exception, errorInfo.errorCount);
  }

  public static long getRetryDelayMsFor(LoadErrorHandlingPolicy loadErrorHandlingPolicy,
      LoadErrorHandlingPolicy.LoadErrorInfo errorInfo) {
    return loadErrorHandlingPolicy.getRetryDelayMsFor(errorInfo.mediaLoadData.dataType,
        errorInfo.loadEventInfo.loadDurationMs, errorInfo.exception, errorInfo.errorCount);
  }

  /**
   * Nothing is done when a load task ends.
   */
  public static void onLoadTaskConcluded(LoadErrorHandlingPolicy loadErrorHandlingPolicy, long loadTaskId) {

  }

}
