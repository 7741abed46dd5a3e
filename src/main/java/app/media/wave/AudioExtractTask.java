package app.media.wave;

import android.os.AsyncTask;

import com.lansosdk.videoeditor.VideoEditor;

import app.data.AppConfig;
import app.util.AppUtils;

import java.util.ArrayList;

/**
 * Takes the audio track out of a video (params: video path, output path) and registers the
 * output as a recording.
 */
public class AudioExtractTask extends AsyncTask<String, Void, String> {
    public AudioTaskListener listener;
    public VideoEditor videoEditor;

    public interface AudioTaskListener {
    }

    @Override
    public String doInBackground(String... params) {
        // A new editor for each run, kept in the field.
        videoEditor = new VideoEditor();
        String track = videoEditor.executeGetAudioTrack(params[0]);
        // Null means the editor found no audio track; a task cancelled by now stops before
        // copying.
        if (track == null || isCancelled()) {
            return null;
        }
        // Returns the output path only when the copy succeeds; null means nothing is imported.
        return AppUtils.copyPath(track, params[1], true, false, false) ? params[1] : null;
    }

    @Override
    public void onPostExecute(String path) {
        // Null means extraction failed or was cancelled.
        if (path != null) {
            ArrayList<String> paths = new ArrayList<>();
            paths.add(path);
            AppConfig.getInstance().importFiles(paths);
        }
    }
}
