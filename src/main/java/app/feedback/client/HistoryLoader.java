/*
 * Loads the list of feedback threads from the history endpoint into items and tells each
 * registered listener the new count. refreshTask sends the request and reschedules itself every 15
 * seconds on handler. refresh removes any scheduled run before posting a new one, so repeated
 * calls keep a single polling chain. Each thread's last reply becomes the Conversation's text, and
 * its update time is converted from seconds to milliseconds.
 */
package app.feedback.client;

import android.os.Handler;
import android.text.TextUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import app.net.request.ApiRequest;
import app.feedback.model.Conversation;

public class HistoryLoader extends ApiRequest {

    public Handler handler = new Handler();
    public Runnable refreshTask = new Runnable() {//15秒更新一下
        @Override
        public void run() {
            request("/v1.0/feedback/history/", null);
            handler.postDelayed(refreshTask, 15 * 1000);
        }
    };
    public ArrayList<Conversation> items = new ArrayList<>();
    public ArrayList<ResultCallback<Integer>> listeners = new ArrayList<>();

    @Override
    public void onData(int id, String body) {
        boolean success = false;
        if (!TextUtils.isEmpty(body)) {
            try {
                JSONObject response = new JSONObject(body);

                JSONArray jsonArray = response.getJSONArray("list");
                ArrayList<Conversation> tempItems = new ArrayList<>();
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject item = jsonArray.getJSONObject(i);
                    String reply = item.optString("last_reply");//最后一条回复
                    Conversation conversation = new Conversation(
                            item.getString("id"),
                            reply,
                            item.getLong("update_time") * 1000,
                            item.getInt("category")
                    );
                    tempItems.add(conversation);
                }
                // items is replaced only after every entry has parsed, so a bad response leaves
                // the previous list intact and notifies no one.
                items.clear();
                items.addAll(tempItems);
                success = true;
            } catch (Exception ignored) {
            }
        }

        if (success) {
            for (int i = 0; i < listeners.size(); i++) {
                ResultCallback<Integer> listener = listeners.get(i);
                if (listener != null) {
                    listener.onResult(items.size());
                }
            }
        }
    }

    /**
     * A failed request changes nothing; the next scheduled run of refreshTask tries again.
     */
    @Override
    public void onFailure(int id, String body) {
    }

    /**
     * The index must be below the count last reported to the listeners.
     */
    public Conversation getItem(int index) {
        return items.get(index);
    }

    public void refresh() {
        handler.removeCallbacks(refreshTask);
        handler.post(refreshTask);
    }
}
