/*
 * Service that starts, stops and pauses recording through the shared RecorderController singleton,
 * chosen by an integer action extra. When it starts recording, it shows the foreground
 * notification and registers itself as a controller listener. Pause and resume events refresh that
 * notification. Finished segments or action 4 unregister the service and leave foreground mode,
 * while onDestroy only unregisters.
 */
package com.solvavan.superrecorder.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.solvavan.superrecorder.activity.RecorderActivity;

import app.data.RecorderController;
import app.media.convert.RecordListener;
import app.media.convert.RecordSegment;
import app.media.wave.NotificationHelper;

import java.util.List;

public class AudioRecorderService extends Service implements RecordListener {

    @Override
    public void onStopped() {

    }

    @Override
    public void onError(int errorType, String msg) {

    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means the service cannot be bound; it is driven only by start intents.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            // A missing action extra reads as 0, which matches no case, so such intents do
            // nothing.
            int action = intent.getIntExtra("action_key", 0);
            switch (action) {
                case 1: { // 开始录音
                    NotificationHelper helper = RecorderController.getInstance().notificationHelper;
                    // The notification is shown before recording starts; it is skipped when the
                    // controller has no helper.
                    if (helper != null)
                        helper.showForegroundNotice(this, true, new Intent(this, RecorderActivity.class));
                    // Recording parameters travel as a Parcelable under data_key;
                    // getParcelableExtra yields null when none was sent.
                    RecorderController.getInstance().startRecording(this, intent.getParcelableExtra(
                            "data_key"));
                    // Registered after starting, so events from this session reach onPaused,
                    // onResumed and onSegmentsReady.
                    RecorderController.getInstance().listeners.add(this);
                    break;
                }
                case 2: { // 停止录音
                    RecorderController.getInstance().stopRecording(this);
                    break;
                }
                case 3: { // 暂停
                    RecorderController.getInstance().toggleRecording(this, null);
                    break;
                }
                case 4: { // 结束服务
                    RecorderController.getInstance().listeners.remove(this);
                    // Removes the notification and leaves foreground mode; stopForeground does not
                    // stop the service itself.
                    stopForeground(true);
                }
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        RecorderController.getInstance().listeners.remove(this);
        super.onDestroy();
    }

    /**
     * 分段录音完成
     */
    @Override
    public void onSegmentsReady(List<RecordSegment> segments, long duration) {
        // Segments being ready ends the session, so the service stops listening and drops its
        // notification.
        RecorderController.getInstance().listeners.remove(this);
        stopForeground(true);
    }

    @Override
    public void onPaused() {
        RecorderController controller=RecorderController.getInstance();
        NotificationHelper helper = controller.notificationHelper;
        if (helper != null) {
            // Passes the controller's current isActivelyRecording value so the notice matches the
            // state this event produced.
            helper.showForegroundNotice(this, controller.isActivelyRecording(), new Intent(this, RecorderActivity.class));
        }
    }

    @Override
    public void onResumed() {
        RecorderController controller=RecorderController.getInstance();
        NotificationHelper helper = controller.notificationHelper;
        if (helper != null) {
            helper.showForegroundNotice(this, controller.isActivelyRecording(), new Intent(this, RecorderActivity.class));
        }
    }

    @Override
    public void onProgress(short amplitude, long currentTime, long time) {

    }
}
