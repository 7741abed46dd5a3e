/*
 * Base for multipart POST calls with files grouped by field name. It adds the FeedbackManager user
 * id to the form data and targets baseUrl + api + urlSuffix.
 */
package app.net.request;

import app.feedback.FeedbackManager;
import app.net.HttpClient;
import app.net.JsonCallback;

import java.io.File;
import java.util.ArrayList;
import java.util.TreeMap;

public abstract class UploadRequest extends JsonCallback {
    public void requestWithFiles(String api, TreeMap<String, String> formData, TreeMap<String, ArrayList<File>> filesMap) {
        if (formData == null) {
            formData = new TreeMap<>();
        }
        FeedbackManager manager = FeedbackManager.getInstance();
        formData.put("user_id", manager.userId);
        // The inherited requestId is replaced on each call.
        requestId = HttpClient.getInstance().postMultipart(manager.baseUrl + api + manager.urlSuffix, formData, filesMap, this);
    }

}
