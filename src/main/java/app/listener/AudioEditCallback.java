/*
 * Applies the text from a subtitle edit dialog to one subtitle row of the playback activity. An
 * empty result deletes that subtitle and any other text replaces it; in both cases the subtitle
 * file is rewritten. Cancelling does nothing.
 */
package app.listener;

import android.text.TextUtils;

import com.solvavan.superrecorder.activity.AudioPlayActivity;

import app.adapter.VoiceTextAdapter;
import app.dialog.DialogCallback;

public class AudioEditCallback implements DialogCallback {
    public final AudioPlayActivity activity;
    public final int position;

    public AudioEditCallback(AudioPlayActivity activity, int position) {
        this.activity = activity;
        this.position = position;
    }

    @Override
    public void onPositive(Object obj) {
        String text = (String) obj;
        VoiceTextAdapter adapter = activity.textAdapter;
        // Removing a row moves the later rows up, so every row from position onward is refreshed
        // to show its new index.
        if (TextUtils.isEmpty(text)) {
            activity.recording.subtitles.remove(position);
            adapter.removeItem(position);
            adapter.notifyItemRangeChanged(position, adapter.getItemCount());
        } else {
            activity.recording.subtitles.get(position).text = text;
            adapter.notifyItemChanged(position);
        }
        activity.recording.writeTextFile();
    }

    @Override
    public void onNegative() {

    }
}
