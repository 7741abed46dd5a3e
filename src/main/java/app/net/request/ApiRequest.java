/*
 * Base for GET API calls. Adds the FeedbackManager user id to the form data, creating the map when
 * null, and stores the HttpClient request id in the inherited requestId.
 */
package app.net.request;

import app.feedback.FeedbackManager;
import app.net.HttpClient;
import app.net.JsonCallback;

import java.util.TreeMap;

public abstract class ApiRequest extends JsonCallback {
    public void request(String api, TreeMap<String, String> formData) {
        if (formData == null) {
            formData = new TreeMap<>();
        }
        FeedbackManager manager = FeedbackManager.getInstance();
        // This mutates the caller's map and overwrites any user_id already in it.
        formData.put("user_id", manager.userId);
        requestId = HttpClient.getInstance().getWithParams(manager.baseUrl + api + manager.urlSuffix, formData, this);
    }

}
