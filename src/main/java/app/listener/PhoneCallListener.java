/*
 * Passes phone call state changes to the recorder activity, but only while its manager is both
 * recording and actively recording. The base class then handles the change as usual.
 */
package app.listener;

import android.telephony.PhoneStateListener;

import com.solvavan.superrecorder.activity.RecorderActivity;

public class PhoneCallListener extends PhoneStateListener {
    public final RecorderActivity activity;

    public PhoneCallListener(RecorderActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCallStateChanged(int state, String number) {
        if (activity.recorderManager.isRecording() && activity.recorderManager.isActivelyRecording()) {
            activity.onPhoneStateChanged(state);
        }
        super.onCallStateChanged(state, number);
    }
}
