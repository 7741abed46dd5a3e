/*
 * Parses a server response, a JSON array of mode descriptions, into RecordInfo entries and hands
 * the list to the callback. A parse error or a failed request hands null instead, which
 * ModeSelector.setModes answers by falling back to locally known modes.
 */
package app.recognizer.mode;

import app.data.edit.RecordInfo;
import app.net.JsonCallback;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ModeListLoader extends JsonCallback {
    public LoadCallback callback;

    @Override
    public void onData(int code, String response) {
        try {
            JSONArray jsonArray = new JSONArray(response);
            ArrayList<RecordInfo> modes = new ArrayList<>();
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                // Every field but source is required, so one missing key throws and discards the
                // whole list, not just that entry; source defaults to an empty string.
                RecordInfo mode = new RecordInfo(jsonObject.getInt("language_id"),
                        jsonObject.getString("download_url"),
                        jsonObject.getString("model_name"),
                        jsonObject.getInt("version_code"),
                        jsonObject.getString("version_name"),
                        jsonObject.optString("source", ""),
                        jsonObject.getLong("size"));
                modes.add(mode);
            }
            // With no callback set, the parsed list is dropped.
            if (callback == null) {
                return;
            }
            callback.setModes(modes);
        } catch (Exception e) {
            e.getMessage();
            if (callback != null) {
                callback.setModes(null);
            }
        }
    }

    @Override
    public void onFailure(int statusCode, String responseBody) {
        if (callback != null) {
            callback.setModes(null);
        }
    }

    public interface LoadCallback {
        void setModes(ArrayList<RecordInfo> recordList);
    }
}
