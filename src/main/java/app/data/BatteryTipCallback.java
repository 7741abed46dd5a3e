/*
 * Dialog callback whose positive answer asks the system to exempt the app from battery
 * optimization for the given activity; the negative answer does nothing.
 */
package app.data;

import android.app.Activity;

import app.dialog.DialogCallback;
import app.media.wave.WakeLockHelper;

public class BatteryTipCallback implements DialogCallback<Boolean> {

    public final Activity activity;

    public BatteryTipCallback(RecordingSaver recordingSaver, Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onPositive(Boolean aBoolean) {
        WakeLockHelper.requestIgnoreBatteryOptimization(activity);
    }

    @Override
    public void onNegative() {

    }
}
