/*
 * Holds a partial wake lock so the CPU keeps running while the screen is off, and checks for or
 * asks for the battery optimisation exemption. acquire creates the lock on first use and may be
 * called again; release frees it only while it is held. The two static methods need no instance.
 */
package app.media.wave;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.PowerManager;
import android.provider.Settings;

/**
 * Keeps the CPU running while a recording goes on, and the battery optimisation exemption that
 * lets recording go on in the background.
 */
public class WakeLockHelper {
    public PowerManager.WakeLock wakeLock;

    public void acquire(Context context) {
        // The lock is built once from the application context. With reference counting off, any
        // number of acquire calls needs only one release.
        if (wakeLock == null) {
            PowerManager manager = (PowerManager) context.getApplicationContext().getSystemService(Context.POWER_SERVICE);
            wakeLock = manager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "recorder:recording");
            wakeLock.setReferenceCounted(false);
        }
        wakeLock.acquire();
    }

    public void release() {
        if (wakeLock != null && wakeLock.isHeld()) {
            wakeLock.release();
        }
    }

    public static boolean isBatteryOptimizationIgnored(Context context) {
        // Battery optimisations arrive with Android M, so older versions count as exempt.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }
        PowerManager manager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        return manager.isIgnoringBatteryOptimizations(context.getPackageName());
    }

    public static void requestIgnoreBatteryOptimization(Activity activity) {
        Intent intent = new Intent(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS,
                Uri.parse("package:" + activity.getPackageName()));
        try {
            activity.startActivity(intent);
        } catch (Exception e) {
            activity.startActivity(new Intent(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS));
        }
    }
}
