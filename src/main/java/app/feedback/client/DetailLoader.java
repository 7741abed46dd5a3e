/*
 * Fetches every message of one feedback thread from the detail endpoint and flattens them into
 * FeedbackEntry objects for listener. Once posted, pollTask fetches and then reschedules itself on
 * handler every 15 seconds, and it keeps repeating until it is removed from the handler. Each
 * server item becomes one entry per image (kind 32) plus a text entry (kind 16), and addEntry
 * converts the server's seconds to milliseconds. An empty body or any parse error reaches listener
 * as null through onFailure.
 */
package app.feedback.client;

import android.os.Handler;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONObject;

import app.net.request.ApiRequest;
import app.feedback.model.FeedbackEntry;

public class DetailLoader extends ApiRequest {

    public Handler handler = new Handler();
    public String feedId;
    public Runnable pollTask = new Runnable() {
        @Override
        public void run() {
            fetch();
            handler.postDelayed(pollTask, 15 * 1000);
        }
    };
    public ResultCallback<ArrayList<FeedbackEntry>> listener;

    public DetailLoader(String feedId) {
        this.feedId = feedId;
    }

    public final void fetch() {
        TreeMap<String, String> params = new TreeMap<>();
        params.put("feed_id", feedId);
        request("/v1.0/feedback/detail/", params);
    }

    @Override
    public void onData(int id, String body) {
        ArrayList<FeedbackEntry> entries = null;
        if (!TextUtils.isEmpty(body)) {
            try {
                JSONObject response = new JSONObject(body);
                JSONArray jsonArray = response.getJSONArray("list");
                ArrayList<FeedbackEntry> parsed = new ArrayList<>();
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject item = jsonArray.getJSONObject(i);

                    JSONArray images = item.optJSONArray("image");
                    String text = item.optString("content");
                    long time = item.getLong("time");
                    int type = item.getInt("type");

                    // An item with two images and some text gives three entries, images first. An
                    // item with images but empty text gives only the image entries. An item with
                    // no images always gives a text entry, even when the text is empty.
                    if (images != null && images.length() != 0) {
                        for (int j = 0; j < images.length(); j++) {
                            addEntry(images.getString(j), time, type, 32, parsed);
                        }
                        if (!TextUtils.isEmpty(text)) {
                            addEntry(text, time, type, 16, parsed);
                        }
                    } else {
                        addEntry(text, time, type, 16, parsed);
                    }

                }
                entries = parsed;

            } catch (Exception ignored) {
            }
        }

        if (listener != null) {
            // Parsing is all or nothing: one bad item discards the whole list, and the listener
            // receives null instead.
            if (entries == null) {
                onFailure(id, "");
            } else {
                listener.onResult(entries);
            }
        }
    }

    public final void addEntry(String content, long time, int type, int kind, ArrayList<FeedbackEntry> entries) {
        FeedbackEntry entry = new FeedbackEntry(content, time * 1000, type, kind);
        entries.add(entry);
    }

    @Override
    public void onFailure(int id, String body) {
        if (listener != null) {
            listener.onResult(null);
        }
    }
}
