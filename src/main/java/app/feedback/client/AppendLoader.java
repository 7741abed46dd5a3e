/*
 * Appends an image or a text message to an existing feedback thread by uploading it to the append
 * endpoint with the thread's feed_id. Each append returns a local FeedbackEntry at once for
 * display and stores it in pending under the requestId read after the upload call. When onData or
 * onFailure arrives with that id, the entry is removed from pending and handed to listener. A
 * successful reply also replaces the entry's local time with the server's time in milliseconds.
 */
package app.feedback.client;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.TreeMap;

import org.json.JSONObject;

import app.net.request.UploadRequest;
import app.feedback.model.FeedbackEntry;

public class AppendLoader extends UploadRequest {

    /**
     * Receives the finished entry after a successful reply or a failed upload, so callers can stop
     * showing it as pending.
     */
    public ResultCallback<FeedbackEntry> listener;
    public String feedId;
    public HashMap<Integer, FeedbackEntry> pending;

    public AppendLoader(String feedId) {
        this.feedId = feedId;
        pending = new HashMap<>();
    }

    public FeedbackEntry appendImage(File image) {
        // Returns null and sends nothing when the file is null or missing, so callers must handle
        // a null entry.
        if (image == null || !image.exists()) return null;

        //image
        TreeMap<String, String> mapParams = new TreeMap<>();
        mapParams.put("feed_id", feedId);

        FeedbackEntry entry = new FeedbackEntry(image.getAbsolutePath(), System.currentTimeMillis(),
                1, 32);


        TreeMap<String, ArrayList<File>> fileMap = new TreeMap<>();
        ArrayList<File> files = new ArrayList<>(1);
        files.add(image);
        fileMap.put("image", files);

        requestWithFiles("/v1.0/feedback/append_feed/", mapParams, fileMap);
        // Reads requestId after requestWithFiles, so this relies on it being set there first.
        pending.put(requestId, entry);
        return entry;
    }

    public FeedbackEntry appendText(String content) {
        FeedbackEntry entry = new FeedbackEntry(content, System.currentTimeMillis(),
                1, 16);

        TreeMap<String, String> mapParams = new TreeMap<>();
        mapParams.put("feed_id", feedId);
        mapParams.put("content", content);

        requestWithFiles("/v1.0/feedback/append_feed/", mapParams, null);
        pending.put(requestId, entry);
        return entry;
    }

    @Override
    public void onData(int id, String body) {
        FeedbackEntry entry = pending.remove(id);
        if (entry == null) {
            return;
        }
        try {
            JSONObject json = new JSONObject(body);
            // The server sends seconds, so a time of 1700 becomes 1700000 ms.
            entry.time = json.getLong("time") * 1000;
            if (listener != null) {
                listener.onResult(entry);
            }
        } catch (Exception e) {
            // The entry was already removed from pending above, so onFailure finds nothing for
            // this id and the listener is not called when the reply cannot be parsed.
            onFailure(id, e.getMessage());
        }
    }

    @Override
    public void onFailure(int id, String body) {
        FeedbackEntry entry = pending.remove(id);
        if (entry == null) {
            return;
        }

        if (listener != null) {
            listener.onResult(entry);
        }
    }
}
