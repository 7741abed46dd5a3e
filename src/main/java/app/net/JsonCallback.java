package app.net;

import c.t.z;

import org.json.JSONObject;

public abstract class JsonCallback implements HttpClient.ResponseListener {
    public abstract void onData(int requestCode, String data);
    public abstract void onFailure(int requestCode, String msg);
    public int error = -1;

    @Override
    public final void onResponse(int requestCode, String result) {
        try {
            // A non-JSON body or a missing "status", "data" or "msg" field is reported through
            // onFailure with the exception message.
            JSONObject ret = new JSONObject(result);
            // Only status 0 counts as success; any other value passes the server's "msg" text to
            // onFailure.
            if (ret.getInt("status") == 0) {
                String data = ret.getString("data");
                // The data string goes through z.b before it reaches onData.
                data = z.b(data);
                onData(requestCode, data);
            } else {
                String msg = ret.getString("msg");
                onFailure(requestCode, msg);
            }
        } catch (Exception e) {
            onFailure(requestCode, e.getMessage());
        }
    }

    @Override
    public final void onError(int requestCode, String e) {
        onFailure(requestCode, e);
    }
}
