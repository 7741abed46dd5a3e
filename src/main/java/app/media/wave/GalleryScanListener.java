package app.media.wave;

import android.media.MediaScannerConnection;
import android.net.Uri;

/**
 * Logs the end of a media scan started by AppUtils.scanFiles.
 */
public class GalleryScanListener implements MediaScannerConnection.OnScanCompletedListener {
    @Override
    public void onScanCompleted(String path, Uri uri) {
        // This callback only logs; it changes no state.
        System.out.println("XR_UpdateGallery scanned:" + path + " " + uri);
    }
}
