/*
 * Static cursor helpers built only on getPosition, getCount and moveToPosition. They treat -1 as
 * before the first row and count as after the last row.
 */
package player.offline;

import com.google.android.exoplayer2.offline.DownloadCursor;

public final class DownloadCursorDefaults {

  public static boolean isFirst(DownloadCursor downloadCursor) {
    return downloadCursor.getPosition() == 0 && downloadCursor.getCount() != 0;
  }

  public static boolean isLast(DownloadCursor downloadCursor) {
    int count = downloadCursor.getCount();
    // The count check matters for an empty cursor: count 0 makes count - 1 equal -1, the
    // before-first position, which must not count as last.
    return downloadCursor.getPosition() == count - 1 && count != 0;
  }

  public static boolean isBeforeFirst(DownloadCursor downloadCursor) {
    // An empty cursor counts as both before the first row and after the last row, whatever its
    // position.
    return downloadCursor.getCount() == 0 ? true : downloadCursor.getPosition() == -1;
  }

  public static boolean isAfterLast(DownloadCursor downloadCursor) {
    return downloadCursor.getCount() == 0 ? true : downloadCursor.getPosition() == downloadCursor.getCount();
  }

  public static boolean moveToNext(DownloadCursor downloadCursor) {
    return downloadCursor.moveToPosition(downloadCursor.getPosition() + 1);
  }

  public static boolean moveToPrevious(DownloadCursor downloadCursor) {
    return downloadCursor.moveToPosition(downloadCursor.getPosition() - 1);
  }

  public static boolean moveToFirst(DownloadCursor downloadCursor) {
    return downloadCursor.moveToPosition(0);
  }

  public static boolean moveToLast(DownloadCursor downloadCursor) {
    return downloadCursor.moveToPosition(downloadCursor.getCount() - 1);
  }

}
