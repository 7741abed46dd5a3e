package app.net;

import g.c0;
import g.e_2;
import g.f_2;

import java.io.IOException;

public class RequestCallback implements f_2 {
    public final HttpClient client;
    public final int requestId;

    /**
     * requestCode ties the network result back to the listener stored in HttpClient.callbacks.
     */
    public RequestCallback(HttpClient client, int requestCode) {
        this.client = client;
        this.requestId = requestCode;
    }

    @Override
    public void a(e_2 call, IOException e) {
        client.notifyError(requestId, e.getMessage());
    }

    @Override
    public void a(e_2 call, c0 response) throws IOException {
        // Responses for calls reported by c() are dropped without notifying.
        if (!((g.h0.g.e_2) call).c()) {
            String body;
            if (response.g == null) {
                body = "";
            } else {
                try {
                body = response.g.n();
                } catch (IOException e) {
                    client.notifyError(requestId, e.getMessage());
                    return;
                }
            }

            client.notifySuccess(requestId, body);
        }
    }
}
