/*
 * Creates a new feedback thread by uploading to the create endpoint the category, message,
 * contact, app version and language, a JSON string of device details, any images and an optional
 * log file. The content and category are kept in fields so that onData can build a Conversation
 * from them and from the server's reply, which carries the new id and the update time. On success
 * the shared unPostFeedback flag and its saved preference are cleared. A failed upload or an
 * unparseable reply gives callback a null result.
 */
package app.feedback.client;

import android.content.Context;
import android.os.Build;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import org.json.JSONObject;

import app.feedback.FeedbackManager;
import app.net.request.UploadRequest;
import app.feedback.model.Conversation;

public class FeedbackSubmitter extends UploadRequest {

    // 提交反馈

    public String content;
    public int category;
    public ResultCallback<Conversation> callback;

    public void submit(int category, String content, String contact, ArrayList<File> images, File logFile) {
        FeedbackManager feedback = FeedbackManager.getInstance();
        TreeMap<String, String> ext = new TreeMap<>();
        ext.put("channel", feedback.channel);
        ext.put("sdk_int", String.valueOf(Build.VERSION.SDK_INT));
        ext.put("brand", Build.BRAND);
        ext.put("model", Build.MODEL);

        // Kept so onData can build the Conversation from what was sent.
        this.content  = content;
        this.category = category;

        TreeMap<String, String> mapParams = new TreeMap<>();
        mapParams.put("version_code", String.valueOf(feedback.appVersionCode));
        mapParams.put("version_name", feedback.appVersionName);
        mapParams.put("language", feedback.locale == null ? "en" : feedback.locale.getLanguage());

        mapParams.put("category", category + "");
        mapParams.put("content", content);
        mapParams.put("contact", contact);

        // The TreeMap sorts the keys, so the object always lists brand, channel, model and sdk_int
        // in that order, for example {"brand":"B","channel":"C","model":"M","sdk_int":"30"}.
        Set<Map.Entry<String, String>> extSet = ext.entrySet();
        Iterator<Map.Entry<String, String>> it = extSet.iterator();
        if (it.hasNext()) {
            StringBuilder jsonBuilder = new StringBuilder().append('{');
            while (it.hasNext()) {
                Map.Entry<String, String> entry = it.next();
                String key = entry.getKey();
                String value = entry.getValue();

                jsonBuilder.append("\"").append(key).append("\"").append(":");
                jsonBuilder.append("\"").append(value).append("\"");
                if (it.hasNext()) {
                    jsonBuilder.append(",");
                    continue;
                }
                // The closing brace is appended only after the last pair, and then the loop exits.
                jsonBuilder.append('}');
                break;
            }
            mapParams.put("extra_info", jsonBuilder.toString());
        } else {
            mapParams.put("extra_info", "{}");
        }


        TreeMap<String, ArrayList<File>> fileMap = new TreeMap<>();
        // The image list is passed through unchanged; even an empty list still adds an image key
        // to fileMap.
        if (images != null) {
            fileMap.put("image", images);
        }
        // has_log tells the server whether a log part is attached; a log path that does not exist
        // on disk counts as no log.
        if (logFile != null && logFile.exists()) {
            mapParams.put("has_log", "1");

            ArrayList<File> files = new ArrayList<>();
            files.add(logFile);
            fileMap.put("log", files);
        } else {
            mapParams.put("has_log", "0");
        }

        requestWithFiles("/v1.0/feedback/create_feed/", mapParams, fileMap);

    }


    @Override
    public void onData(int id, String body) {
        try {
            JSONObject json = new JSONObject(body);

            // Without update_time the local time is used; the server's seconds are turned into ms.
            Conversation conversation = new Conversation(json.getString("id"), content, json.optLong("update_time",
                    System.currentTimeMillis() / 1000) * 1000, category);
            if (callback != null) {
                callback.onResult(conversation);
            }

            // 提交成功后清除未提交标记
            FeedbackManager feedback = FeedbackManager.getInstance();
            // The flag is cleared only when it is set, and the preference is written only while
            // contextRef still yields a context.
            if (feedback.unPostFeedback) {
                feedback.unPostFeedback = false;

                Context context = feedback.contextRef.get();
                if (context != null) {
                    context.getSharedPreferences("feedback", Context.MODE_PRIVATE)
                            .edit().putBoolean("un_post_feedback", false).apply();
                }
            }
        } catch (Exception e) {
            if (callback != null) {
                callback.onResult(null);
            }
        }
    }

    @Override
    public void onFailure(int id, String message) {
        if (callback != null) {
            callback.onResult(null);
        }
    }
}
