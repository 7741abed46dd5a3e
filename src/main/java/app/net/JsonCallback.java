/*
 * Unpacks a JSON envelope. Status 0 passes the decrypted data field to onData, and any other
 * status passes the msg field to onFailure. Transport errors and any exception while parsing or
 * decrypting also end in onFailure, so subclasses implement only those two methods.
 */
package app.net;

import app.util.AppUtils;

import org.json.JSONObject;

public abstract class JsonCallback implements HttpClient.ResponseListener {
    public abstract void onData(int requestCode, String data);
    public abstract void onFailure(int requestCode, String msg);
    public int requestId = -1;

    @Override
    public final void onResponse(int requestCode, String result) {
        try {
            JSONObject ret = new JSONObject(result);
            if (ret.getInt("status") == 0) {
                String data = ret.getString("data");
                // The data string goes through AppUtils.decrypt before it reaches onData.
                data = AppUtils.decrypt(data);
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
    public final void onError(int requestCode, String message) {
        onFailure(requestCode, message);
    }
}
