/*
 * Collects speech recognition results for the playback activity and shows them when recognition
 * stops. Only finished segments are kept. On stop, the loading view gives way to the list, or to
 * an empty view if nothing was recognised. A non-empty result replaces the recording's subtitles
 * and is saved, and its duration is logged in the background.
 */
package app.listener;

import android.view.View;
import android.view.ViewStub;

import com.jkeasyvoice.recorder.R;
import com.solvavan.superrecorder.activity.AudioPlayActivity;

import app.data.SpeechQuotaManager;
import app.data.sign.RecognizerResultListener;
import app.data.sign.SpeechSegment;

public class AudioListRefresher implements RecognizerResultListener {
    public final AudioPlayActivity activity;

    public AudioListRefresher(AudioPlayActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResult(SpeechSegment segment) {
        // Partial segments are skipped, so only final text is kept.
        if (segment.isFinished) {
            activity.textSegments.add(segment);
        }
    }

    @Override
    public void onStopped() {
        activity.loadingView.setVisibility(View.GONE);
        activity.textRecycler.setVisibility(View.VISIBLE);

        int count = activity.textSegments.size();
        if (count == 0) {
            // A stub can be inflated only once, so the inflated view is cached on the activity and
            // reused.
            if (activity.emptyView == null) {
                activity.emptyView = ((ViewStub) activity.findViewById(R.id.viewStubEmpty)).inflate();
            }
            activity.emptyView.setVisibility(View.VISIBLE);
        } else {
            final long dur = activity.recording.getDuration();
            SpeechQuotaManager quotaManager = SpeechQuotaManager.getInstance();
            // Duration and time are read on this thread so that the background task logs when
            // recognition ended.
            final long time = System.currentTimeMillis();
            //异步记录
            quotaManager.executor.execute(() -> quotaManager.addHistory(time, dur));

            // Any code that locks on the same class never sees the subtitle list half replaced.
            synchronized (AudioPlayActivity.class) {
                activity.recording.subtitles.clear();
                activity.recording.subtitles.addAll(activity.textSegments);
            }
            activity.textAdapter.notifyDataSetChanged();
            activity.recording.writeTextFile();
            if (activity.emptyView != null)
                activity.emptyView.setVisibility(View.GONE);
        }
        // The to-text menu group comes back only if the menu exists and the recognizer button is
        // still selected.
        if (activity.optionsMenu != null && activity.recognizerButton.isSelected()) {
            activity.optionsMenu.setGroupVisible(R.id.group_to_text, true);
        }
    }
}
