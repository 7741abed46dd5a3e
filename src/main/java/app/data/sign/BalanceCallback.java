/*
 * Handles a balance reply for one account: it syncs the reply's consumption records, stores the
 * balance as milliseconds and signs the account in with the returned open_id.
 */
package app.data.sign;

import app.data.SpeechQuotaManager;
import app.net.HttpClient;

import org.json.JSONException;
import org.json.JSONObject;

public class BalanceCallback implements HttpClient.ResponseListener {
    public final OnlineSttAccount account;

    public BalanceCallback(OnlineSttAccount account) {
        this.account = account;
    }

    @Override
    public void onResponse(int code, String response) {
        OnlineSttAccount.ResponseResult result = account.parseResponse(response);
        // data is null unless the status is 0 or 2016 and the reply parses, so nothing is synced
        // or changed then.
        if (result.data == null) {
            return;
        }
        try {
            SpeechQuotaManager.getInstance().syncConsumptions(account.orderId, response);
            JSONObject obj = new JSONObject(result.data);
            // The balance arrives in seconds, e.g. 90 becomes 90000 ms; a missing key gives 0.
            account.balanceMillis = obj.optLong("balance") * 1000L;
            account.signIn(obj.optString("open_id", ""));
        } catch (JSONException e) {
            e.printStackTrace();
            e.getMessage();
        }
    }

    @Override
    public void onError(int code, String response) {

    }
}
