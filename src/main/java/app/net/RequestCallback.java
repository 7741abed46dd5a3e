/*
 * OkHttp callback bound to one HttpClient request code that turns the outcome into notifySuccess
 * or notifyError, so the listener runs on the main thread. A body that cannot be read is reported
 * as an error, and a missing body counts as success with "".
 */
package app.net;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import java.io.IOException;

public class RequestCallback implements Callback {
    public final HttpClient client;
    public final int requestId;

    public RequestCallback(HttpClient client, int requestCode) {
        this.client = client;
        this.requestId = requestCode;
    }

    @Override
    public void onFailure(Call call, IOException e) {
        client.notifyError(requestId, e.getMessage());
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        // Responses for canceled calls are dropped without notifying.
        if (!call.isCanceled()) {
            String body;
            if (response.body() == null) {
                body = "";
            } else {
                try {
                body = response.body().string();
                } catch (IOException e) {
                    client.notifyError(requestId, e.getMessage());
                    return;
                }
            }

            client.notifySuccess(requestId, body);
        }
    }
}
