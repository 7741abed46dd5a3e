/*
 * Watches battery-change broadcasts for the recorder activity, keeping the last level and acting
 * only when it falls. A drop while recording, with pause-on-low-power on, stops recording once the
 * level reaches the threshold and sets the low-battery flag. At level 1 the recorder is released.
 */
package app.listener;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;

import com.solvavan.superrecorder.activity.RecorderActivity;

public class BatteryReceiver extends BroadcastReceiver {
    public final RecorderActivity activity;

    public BatteryReceiver(RecorderActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null)
            return;
        String action = intent.getAction();
        if (Intent.ACTION_BATTERY_CHANGED.equals(action)) {
            // A missing extra gives 0, which the next check ignores.
            int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
            if (level != activity.batteryLevel && level != 0) {
                // A rise while charging, for example 20 to 21, only updates the stored level.
                if (level > activity.batteryLevel) {
                    activity.batteryLevel = level;
                    return;
                }
                activity.batteryLevel = level;
                // The recorder and the views are touched on the UI thread.
                activity.runOnUiThread(() -> {
                    if (activity.recorderManager.isRecording() && !activity.lowBattery
                            && activity.recorderManager.pauseOnPowerLow) {
                        // Zero means the threshold has not been loaded, so it is fetched on the
                        // first drop while recording.
                        if (activity.recorderManager.powerLowThreshold == 0) {
                            activity.recorderManager.powerLowThreshold = activity.recorderManager.getPowerLowThreshold();
                        }
                        if (level <= activity.recorderManager.powerLowThreshold) {
                            activity.recorderManager.stopRecording(activity);
                            // Setting this flag keeps later drops from stopping the recording
                            // again.
                            activity.lowBattery = true;
                        }
                    }
                    if (level == 1) {
                        activity.releaseRecorder();
                    }
                });
            }
        }
    }
}
