/*
 * Holds the online speech-to-text account state (order, open_id, balance in milliseconds, access
 * token) as a lazily created singleton and makes the signed calls to the account server. Each
 * request builds its params in a TreeMap, then buildUrl adds the common fields and signs them in
 * key order before posting. Consumption packs are reported through updateConsumeStatus; those of
 * type 1 or 3 are also kept in historyMap and the database until the server confirms them, and
 * syncNextHistory replays them one at a time after sign-in. parseResponse decrypts reply data and
 * signs the account out on the statuses that revoke the session.
 */
package app.data.sign;

import android.text.TextUtils;

import app.util.AppUtils;

import com.jkeasyvoice.recorder.R;
import com.welnedor.common.ConfigKeystore;
import com.solvavan.superrecorder.App;
import com.solvavan.superrecorder.dao.SpeechOnlineHistoryDao;
import com.solvavan.superrecorder.dao.data.SpeechOnlineHistory;
import com.solvavan.superrecorder.dao.data.SpeechRecognitionHistory;
import com.solvavan.superrecorder.helper.MainDatabase;

import app.data.EventLogger;
import app.data.SpeechQuotaManager;
import app.media.wave.AppPrefs;
import app.net.HttpClient;
import app.net.MessageDispatcher;

import java.util.HashMap;
import java.util.List;
import java.util.TreeMap;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OnlineSttAccount {
    /**
     * Created once under the class lock by getInstance; volatile so the double-checked creation
     * publishes a fully built object.
     */
    public static volatile OnlineSttAccount instance;
    /**
     * Overwritten from AppPrefs.getOpenId on every getInstance call.
     */
    public String orderId;
    /**
     * Remaining recognition time in milliseconds; the server sends seconds, and each 15 s pack is
     * charged or refunded locally before the server's figure arrives.
     */
    public long balanceMillis;
    public String openId;

    /**
     * A single worker, so the startup load of saved histories and later inserts and deletes run in
     * submission order.
     */
    public Executor executor = Executors.newSingleThreadExecutor();
    /**
     * Pending consumption packs keyed by pack id; null until the first one is loaded or saved.
     */
    public HashMap<String, SpeechOnlineHistory> historyMap;

    public AccessToken2 accessToken;


    /**
     * Order id of the purchase now being submitted; a second submit of the same id is dropped
     * until a reply or error clears it.
     */
    public String purchaseOrderId;
    public SpeechOnlineHistoryDao historyDao;
    /**
     * True when the last sign-out came from status 2012, false after a 2011.
     */
    public boolean tokenRevoked;
    public String pendingAuthCode;
    /**
     * The OAuth client id of the account server, for the Google sign-in that asks for its auth code.
     */
    public String serverClientId = System.getProperty("app.oauth.client.id", "local-client-id");
    /**
     * Order id, product id and token of a purchase the server has not yet acknowledged; saved to
     * AppPrefs when submitting fails.
     */
    public String[] pendingPurchase;

    /**
     * Opens the DAO and, on the executor, loads saved histories into historyMap, retrying once
     * after 300 ms if the first read throws; an empty or failed load leaves historyMap as it was.
     */
    public OnlineSttAccount() {
        this.historyDao = MainDatabase.getDatabase(App.context, "voice_rec").speechOnlineHistoryDao();
        executor.execute(() -> {
            List<SpeechOnlineHistory> histories = null;
            try {
                histories = historyDao.getAll();
            } catch (Exception e) {
                try {
                    Thread.sleep(300);
                    histories = historyDao.getAll();
                } catch (Exception e1) {
                    // give up; nothing is restored
                }
            }
            if (histories == null || histories.isEmpty()) {
                return;
            }
            if (historyMap == null) {
                historyMap = new HashMap<>();
            }
            for (SpeechOnlineHistory history : histories) {
                historyMap.put(history.getPack_id(), history);
            }
        });
    }


    /**
     * Must run before signParams, since the sign covers these fields; ts is the current time in
     * milliseconds.
     */
    public void addCommonParams(TreeMap<String, String> params) {
        params.put("order_id", orderId);
        params.put("device_id", AppUtils.getDeviceId(App.context));
        params.put("ts", System.currentTimeMillis() + "");
        params.put("version_code", "" + App.instance.getAppId());
    }


    /**
     * Before the first sign-in of a subscription, two minutes to try; after it, the balance.
     */
    public long getTimeoutMillis() {
        // The trial applies while the first_sign flag is still true, which exchangeAuthCode clears
        // on its first reply with data; e.g. no open_id, an order and no sign-in yet gives 120000
        // ms.
        if (openId == null && orderId != null) {
            if (AppPrefs.getInstance().prefs.getBoolean("first_sign", true)) {
                return 2 * 60 * 1000L;
            }
        }
        long balance = balanceMillis;
        return balance;
    }

    /**
     * Builds the pack record and reports it with update set, so the local balance moves at once.
     * Only types 1 and 3 are kept locally; the insert runs on the executor while the report is
     * sent without waiting for it.
     */
    public void saveSpeechHistory(String consumeId, String packId, int fileRecord, int type, int status, long start, ConsumeCallback callback) {
        SpeechOnlineHistory speechOnlineHistory = new SpeechOnlineHistory(openId, orderId, AppUtils.getDeviceId(App.context), consumeId, packId, type, status, start, fileRecord);
        if (type == 1 || type == 3) {
            // kept locally until the server confirms it
            executor.execute(() -> {
                if (historyMap == null) {
                    historyMap = new HashMap<>();
                }
                historyMap.put(speechOnlineHistory.getPack_id(), speechOnlineHistory);
                // On any result but -1 the row id is copied onto the record.
                long result = historyDao.insert(speechOnlineHistory);
                if (result != -1) {
                    speechOnlineHistory.setId(result);
                }
            });
        }
        updateConsumeStatus(speechOnlineHistory, callback, true);
    }

    /**
     * Trades a sign-in auth code for the account's token, balance and open_id. The reply must name
     * this account's order, or the callback hears onAuthFailed(-1). Any reply with data stores the
     * balance and clears first_sign, even with status 2016; only status 0 stores the token and
     * reports success, yet signIn runs in both cases.
     */
    public void exchangeAuthCode(String authCode, AuthCallback callback) {
        TreeMap<String, String> params = new TreeMap<>();
        params.put("auth_code", authCode);
        HttpClient.ResponseListener listener = new HttpClient.ResponseListener() {
            @Override
            public void onResponse(int code, String response) {
                ResponseResult result = parseResponse(response);
                // The callback hears the parsed status, which is -1 when the reply did not parse.
                if (result.data == null) {
                    onError(result.status, "");
                    return;
                }
                try {
                    JSONObject data = new JSONObject(result.data);
                    if (!data.getString("order_id").equals(orderId)) {
                        throw new JSONException("invalid params");
                    }
                    balanceMillis = data.getLong("balance") * 1000L;
                    AppPrefs.getInstance().prefs.edit().putBoolean("first_sign", false).apply();
                    if (result.status == 0) {
                        saveAccessToken(data);
                        if (callback != null) {
                            callback.onAuthSuccess(accessToken);
                        }
                    } else {
                        onError(result.status, "");
                    }
                    // Read after the callbacks, so a reply lacking open_id reaches
                    // onAuthFailed(-1) after any onAuthSuccess.
                    signIn(data.getString("open_id"));

                } catch (JSONException e) {
                    e.printStackTrace();
                    onError(-1, e.getMessage());
                }
            }

            @Override
            public void onError(int code, String response) {
                if (callback != null) {
                    callback.onAuthFailed(code);
                }
            }
        };
        String url = buildUrl("auth_exchange", params);
        HttpClient.getInstance().postForm(url, params, listener);
    }

    /**
     * Reloads a saved purchase from the three in_app_o_info keys, each read only when the one
     * before exists; all three must be present. Without a saved purchase, callback runs at once on
     * the calling thread; otherwise the purchase is resubmitted and callback is posted to the main
     * thread on success only.
     */
    public void resumePendingPurchase(Runnable callback) {
        AppPrefs appPrefs = AppPrefs.getInstance();
        String key0 = appPrefs.prefs.getString("in_app_o_info_0", null);
        String key1 = null;
        String key2 = null;
        if (key0 != null) {
            key1 = appPrefs.prefs.getString("in_app_o_info_1", null);
            if (key1 != null) {
                key2 = appPrefs.prefs.getString("in_app_o_info_2", null);
            }
        }
        if (key2 == null) {
            pendingPurchase = null;
        } else {
            pendingPurchase = new String[]{key0, key1, key2};
        }
        if (pendingPurchase == null) {
            if (callback != null) {
                callback.run();
            }
            return;
        }
        // submitPurchase returns without any callback when there is no open_id or the same order
        // is in flight, so callback may not run at all.
        submitPurchase(pendingPurchase[0], pendingPurchase[1], pendingPurchase[2], new PurchaseCallback() {
            @Override
            public void onSuccess() {
                if (callback == null) {
                    return;
                }
                MessageDispatcher.getMainHandler().post(callback);
            }

            @Override
            public void onFailed() {

            }
        });
    }


    /**
     * Signs params through buildUrl, then sends them as multipart instead of a form.
     */
    public void postSigned(String path, TreeMap<String, String> params, HttpClient.ResponseListener listener) {
        String url = buildUrl(path, params);
        HttpClient.getInstance().postMultipart(url, params, null, listener);
    }

    /**
     * Double-checked creation; the first call also starts the history load in the constructor.
     */
    public static OnlineSttAccount getInstance() {
        if (instance == null) {
            synchronized (OnlineSttAccount.class) {
                if (instance == null) {
                    instance = new OnlineSttAccount();
                }
            }
        }
        // The account belongs to the pro subscription's order, whichever it is now.
        instance.orderId = AppPrefs.getInstance().getOpenId();
        return instance;
    }

    /**
     * Reports a store purchase so the server credits the balance. Nothing is sent without an
     * open_id or order id, or while the same order is being submitted; purchaseOrderId is cleared
     * by either outcome. The triple is kept in pendingPurchase, cleared on success and saved to
     * AppPrefs on any failure, where resumePendingPurchase finds it.
     */
    public void submitPurchase(String orderId, String productId, String token, PurchaseCallback callback) {
        if (openId == null) {
            return;
        }
        if (orderId == null) {
            return;
        }
        if (orderId.equals(purchaseOrderId)) {
            return;
        }
        purchaseOrderId = orderId;
        TreeMap<String, String> params = new TreeMap<>();
        params.put("open_id", openId);
        params.put("product_order_id", orderId);
        params.put("product_id", productId);
        params.put("token", token);
        pendingPurchase = new String[]{orderId, productId, token};
        HttpClient.ResponseListener listener = new HttpClient.ResponseListener() {
            @Override
            public void onResponse(int code, String response) {
                purchaseOrderId = null;
                OnlineSttAccount.ResponseResult result = parseResponse(response);
                String error;
                if (result.data == null) {
                    error = "";
                } else {
                    try {
                        JSONObject data = new JSONObject(result.data);
                        // The server balance in seconds replaces the local figure, e.g. 600 gives
                        // 600000 ms.
                        balanceMillis = 1000 * data.getLong("balance");
                        pendingPurchase = null;
                        if (callback != null) {
                            callback.onSuccess();
                        }
                        return;
                    } catch (JSONException e) {
                        e.printStackTrace();
                        error = e.getMessage();
                    }
                }
                onError(code, error);
            }

            @Override
            public void onError(int code, String response) {
                purchaseOrderId = null;
                AppPrefs.getInstance().setInAppOpenInfo(pendingPurchase);
                if (callback != null) {
                    callback.onFailed();
                }
            }
        };
        String url = buildUrl("purchase_order", params);
        HttpClient.getInstance().postForm(url, params, listener);
    }

    /**
     * Sends the records as a JSON array of start/time objects under operate; a JSONException while
     * building it sends nothing. The request carries the account's own orderId from
     * addCommonParams, while the argument is used only for syncing the reply.
     */
    public void uploadConsumeRecords(String orderId, List<SpeechRecognitionHistory> records) {
        TreeMap<String, String> params = new TreeMap<>();
        try {
            JSONArray array = new JSONArray();
            for (SpeechRecognitionHistory history : records) {
                array.put(new JSONObject().put("start", history.getStart()).put("time", history.getDuration()));
            }
            params.put("operate", array.toString());
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }
        HttpClient.ResponseListener listener = new HttpClient.ResponseListener() {
            @Override
            public void onResponse(int code, String response) {
                try {
                    SpeechQuotaManager manager = SpeechQuotaManager.getInstance();
                    // Any reply, whatever its status, removes the uploaded records on the quota
                    // manager's executor; onError does nothing, so they stay.
                    manager.executor.execute(() -> manager.removeHistories(records));
                    SpeechQuotaManager.getInstance().syncConsumptions(orderId, response);
                } catch (JSONException e) {
                    e.printStackTrace();
                    e.getMessage();
                }
            }

            @Override
            public void onError(int code, String response) {

            }
        };

        String url = buildUrl("update_consume_record", params);
        HttpClient.getInstance().postForm(url, params, listener);

    }


    // 刷新token
    public void refreshToken(AuthCallback callback) {
        // Without an open_id it fails at once. The reply must echo both this order_id and this
        // open_id, and every failure path reports -1 rather than the server status.
        if (openId == null) {
            if (callback != null) {
                callback.onAuthFailed(-1);
            }
            return;
        }
        TreeMap<String, String> params = new TreeMap<>();
        params.put("open_id", openId);
        postSigned("auth_refresh", params, new HttpClient.ResponseListener() {

            @Override
            public void onResponse(int code, String response) {
                ResponseResult result = parseResponse(response);
                if (result.data == null) {
                    if (callback != null) {
                        callback.onAuthFailed(-1);
                    }
                    return;
                }
                try {
                    JSONObject data = new JSONObject(result.data);
                    if (!data.getString("order_id").equals(orderId)
                            || !data.getString("open_id").equals(openId)) {
                        throw new JSONException("invalid params");
                    }
                    saveAccessToken(data);
                    if (callback != null) {
                        callback.onAuthSuccess(accessToken);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    e.getMessage();
                    if (callback != null) {
                        callback.onAuthFailed(-1);
                    }
                }
            }

            @Override
            public void onError(int code, String response) {
                if (callback != null) {
                    callback.onAuthFailed(-1);
                }
            }
        });
    }

    // reports a consumption pack; optionally adjusts the local balance first
    public void updateConsumeStatus(SpeechOnlineHistory info, ConsumeCallback callback, boolean update) {
        // With update, status 4 refunds one 15 s unit, status 3 leaves the balance alone and any
        // other status charges one; e.g. 20000 ms becomes 5000, below 15000, so onLowBalance fires
        // before the request is sent.
        if (info == null) {
            return;
        }
        int status = info.getStatus();
        if (update) {
            if (status == 4) {
                balanceMillis += 15 * 1000L;
            } else if (status != 3) {
                balanceMillis -= 15 * 1000L;
                if (balanceMillis < (15 * 1000L)) {
                    if (callback != null) {
                        callback.onLowBalance(balanceMillis);
                    }
                }
            }
        }
        String packId = info.getPack_id();
        TreeMap<String, String> params = new TreeMap<>();
        params.put("consume_id", info.getConsume_id());
        params.put("pack_id", info.getPack_id());
        params.put("status", status + "");
        params.put("dida", info.getStart() + "");
        params.put("open_id", openId);
        // The URL is built and params signed before file_record, record_time and duration are
        // added, so those three are sent outside the sign.
        String url = buildUrl("update_consume_pack", params);
        params.put("file_record", info.getFile_record() + "");
        long duration = info.getDuration();
        if (duration > 0) {
            // rounded up to whole 15 s units
            int tmpDuration = (int) Math.ceil(duration / (15000.0f));
            if (status == 3) {
                params.put("record_time", duration + "");
            }
            // E.g. 16000 ms gives ceil(1.07) = 2 units, sent as 30000; record_time carries the
            // exact 16000 only for status 3.
            params.put("duration", (tmpDuration * 15 * 1000) + "");
        }

        HttpClient.ResponseListener listener = new HttpClient.ResponseListener() {
            @Override
            public void onResponse(int code, String response) {
                ResponseResult result = parseResponse(response);
                if (result.data == null) {
                    if (callback != null) {
                        callback.onConsumeError(balanceMillis);
                    }
                    return;
                }
                try {
                    JSONObject data = new JSONObject(result.data);
                    long tmpBalanceMillis = 1000 * data.getLong("balance");
                    // With update the local balance was already charged, so the server figure is
                    // taken only when lower; without update (history replay) it always replaces
                    // it. E.g. local 5000 and server 20000 keeps 5000.
                    if (tmpBalanceMillis < balanceMillis || !update) {
                        balanceMillis = tmpBalanceMillis;
                    }
                    // A confirmed pack leaves historyMap, and its row is deleted on the executor.
                    if (historyMap != null) {
                        SpeechOnlineHistory removeHistory = historyMap.remove(packId);
                        if (removeHistory != null) {
                            executor.execute(() -> deleteHistory(removeHistory));
                        }
                    }
                    if (callback != null) {
                        callback.onConsumed(balanceMillis);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    e.getMessage();
                    if (callback != null) {
                        callback.onConsumeError(balanceMillis);
                    }
                }
            }

            @Override
            public void onError(int code, String response) {
                if (callback != null) {
                    callback.onConsumeError(balanceMillis);
                }
            }
        };
        HttpClient.getInstance().postMultipart(url, params, null, listener);
    }


    /**
     * Changes params in place by adding the common fields and the sign, so callers post this same
     * map afterwards.
     */
    public String buildUrl(String path, TreeMap<String, String> params) {
        addCommonParams(params);
        signParams(params);
        return System.getProperty("app.account.base", "https://v2.api.service.example") + "/v1.1/stt/" + path + "/vr_oversea";
    }

    /**
     * Null or empty ids are ignored; otherwise the first pending pack is replayed and a saved
     * purchase is retried, both needing the open_id just set.
     */
    public void signIn(String openId) {
        if (TextUtils.isEmpty(openId)) {
            return;
        }
        this.openId = openId;
        syncNextHistory();
        resumePendingPurchase(null);
    }

    /**
     * Both keys are read before the token is replaced, so a reply missing either keeps the old
     * token; expired_time in seconds, e.g. 1700000000, becomes 1700000000000 ms.
     */
    public final void saveAccessToken(JSONObject data) throws JSONException {
        String accessToken = data.getString("access_token");
        long businessTime = data.getLong("expired_time");
        this.accessToken = new AccessToken2();
        this.accessToken.token = accessToken;
        this.accessToken.expireTime = businessTime * 1000;
    }

    /**
     * Starts replaying pending packs when any exist; the result is false in every case.
     */
    public boolean hasPendingHistory() {
        if (historyMap != null && historyMap.size() != 0) {
            syncNextHistory();
            return false;
        }
        if (orderId != null && openId != null && balanceMillis >= 15000L) {
            // no action in either case
        }
        return false;
    }

    /**
     * Only statuses 0 and 2016 carry data, which is decrypted; any other status leaves data null.
     * A body that is not valid JSON, or lacks status or the data it needs, gives status -1 and
     * null data.
     */
    public ResponseResult parseResponse(String response) {
        ResponseResult result = new ResponseResult();
        try {
            JSONObject jsonObject = new JSONObject(response);
            result.status = jsonObject.getInt("status");
            String msg = jsonObject.optString("msg");
            if (result.status == 0 || result.status == 2016) {
                result.data = AppUtils.decrypt(jsonObject.getString("data"));
            }
            if (result.status == 2012 || result.status == 2011) {
                // Statuses 2011 and 2012 sign out; 2015 also drops the token. Each one notifies
                // RecognizerManager with its own error code.
                tokenRevoked = result.status == 2012;
                openId = null;
                RecognizerManager.getInstance().dispatchRecognizerError(3);
            } else if (result.status == 2015) {
                openId = null;
                accessToken = null;
                RecognizerManager.getInstance().dispatchRecognizerError(2);
            }

        } catch (JSONException e) {
            e.printStackTrace();
            result.data = null;
            e.getMessage();
            result.status = -1;
        }
        return result;
    }

    public void deleteHistory(SpeechOnlineHistory history) {
        historyDao.delete(history);
    }

    /**
     * Joins every param as key=value& in the TreeMap's key order, appends the shared key and
     * stores the lowercase MD5 hex as sign. A param added or changed afterwards is not covered,
     * and a null value is joined as the text null.
     */
    public void signParams(TreeMap<String, String> params) {
        StringBuilder sb = new StringBuilder();
        for (String key : params.keySet()) {
            sb.append(key).append("=").append(params.get(key)).append("&");
        }
        // sign with the shared secret
        ConfigKeystore keystore = new ConfigKeystore();
        sb.append("secret=").append(keystore.getSignKey());
        String sign = AppUtils.md5Hex(sb.toString()).toLowerCase();
        params.put("sign", sign);
        keystore.clear();
        sb.append("&sign=").append(sign);
    }


    /**
     * Reports only the first pack in the map's iteration order and returns; each success removes
     * that pack in the reply handler and calls this again, so packs go one at a time until the map
     * is empty. An error stops the chain and raises recognizer error 3.
     */
    public final void syncNextHistory() {
        if (historyMap == null || historyMap.isEmpty()) return;

        for (String packId : historyMap.keySet()) {
            updateConsumeStatus(historyMap.get(packId), new ConsumeCallback() {
                @Override
                public void onConsumed(long balance) {
                    syncNextHistory();
                }

                @Override
                public void onConsumeError(long balance) {
                    RecognizerManager.getInstance().dispatchRecognizerError(3);
                }

                @Override
                public void onLowBalance(long balance) {

                }
            }, false);
            return;
        }
    }

    /**
     * Under a minute shows whole seconds; otherwise minutes rounded up, e.g. 90000 ms is 90 s,
     * shown as 2 minutes.
     */
    public String getRemainingText() {
        int seconds = (int) (getTimeoutMillis() / 1000L);
        String unit;
        if (seconds < 60) {
            unit = AppUtils.getStringRes(R.string.second);
        } else {
            seconds = (int) Math.ceil(seconds / 60.0d);
            unit = AppUtils.getStringRes(R.string.minutes);
        }
        return seconds + " " + unit;
    }

    public boolean isAccessTokenValid() {
        // More than 615 s must remain; e.g. a token expiring in 600 s already counts as invalid.
        return accessToken != null && accessToken.expireTime - System.currentTimeMillis() > 615 * 1000L;
    }


    /**
     * expireTime is in epoch milliseconds, as set by saveAccessToken and compared with the current
     * time.
     */
    public static class AccessToken2 {
        public long expireTime;
        public String token;
    }

    /**
     * Each balance passed here is in milliseconds.
     */
    public interface ConsumeCallback {
        void onConsumed(long balance);

        void onConsumeError(long balance);

        void onLowBalance(long balance);
    }

    public interface PurchaseCallback {
        void onSuccess();

        void onFailed();
    }

    public interface AuthCallback {
        void onAuthSuccess(OnlineSttAccount.AccessToken2 token);

        void onAuthFailed(int errCode);
    }

    /**
     * data is the decrypted payload or null; status is the server's, or -1 when the reply did not
     * parse.
     */
    public static class ResponseResult {
        public String data;
        public int status;
    }
}
