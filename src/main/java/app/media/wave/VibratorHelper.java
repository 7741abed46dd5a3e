/*
 * Gives a 200 ms buzz through the system vibrator service, which is fetched once per helper.
 */
package app.media.wave;

import android.app.Activity;
import android.content.Context;
import android.os.Vibrator;

/**
 * A short buzz for a wrong entry.
 */
public class VibratorHelper {
    public Vibrator vibrator;

    public VibratorHelper(Activity activity) {
        vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
    }

    public void vibrate() {
        // Does nothing when the service lookup gave null or the device has no vibrator.
        if (vibrator != null && vibrator.hasVibrator()) {
            vibrator.vibrate(200);
        }
    }
}
