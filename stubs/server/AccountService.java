package server;

import com.sun.net.httpserver.HttpServer;
import com.welnedor.common.ConfigKeystore;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stand-in for the maker's speech-to-text account service: accounts of a pro subscription's
 * order, signed in with a Google auth code, their balance of online recognition seconds, the
 * minute packets bought, what recognition spent, the offline recognition periods and the bills.
 * Every request must carry the signature the app makes with the key store's sign key.
 */
public class AccountService {
    public static final int PERIOD_SECONDS = 30 * 24 * 3600;
    public static final int PERIOD_TOTAL = 1000 * 60;
    public final LocalServer server;
    public final Map<String, Account> accounts = new HashMap<>();

    public static class Account {
        public String orderId;
        public String openId;
        public String token;
        public long expiredTime;
        public long balance;
        public final Map<String, Long> packets = new HashMap<>();
        public final Map<String, Long> packs = new HashMap<>();
        public final List<JSONObject> bills = new ArrayList<>();
        public long periodStart;
        public long consumption;
    }

    public AccountService(LocalServer server) {
        this.server = server;
    }

    void register(HttpServer http) {
        server.route(http, "/v1.1/stt/auth_exchange/vr_oversea", this::exchange);
        server.route(http, "/v1.1/stt/auth_refresh/vr_oversea", this::refresh);
        server.route(http, "/v1.1/stt/purchase_order/vr_oversea", this::purchase);
        server.route(http, "/v1.1/stt/update_consume_pack/vr_oversea", this::consumePack);
        server.route(http, "/v1.1/stt/update_consume_record/vr_oversea", this::consumeRecord);
        server.route(http, "/v1.1/stt/bill_list/vr_oversea", this::bills);
    }

    static long now() {
        return System.currentTimeMillis() / 1000;
    }

    /**
     * The app signs the sorted fields as k=v&...&secret=<sign key>; fields it adds after signing
     * are left out.
     */
    static void checkSign(LocalServer.Request request, String... unsigned) throws Exception {
        TreeMap<String, String> fields = new TreeMap<>(request.fields);
        String sign = fields.remove("sign");
        fields.keySet().removeAll(Arrays.asList(unsigned));
        StringBuilder text = new StringBuilder();
        for (Map.Entry<String, String> field : fields.entrySet()) {
            text.append(field.getKey()).append('=').append(field.getValue()).append('&');
        }
        text.append("secret=").append(new ConfigKeystore().getSignKey());
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(text.toString().getBytes(StandardCharsets.UTF_8))) {
            hex.append(String.format("%02x", b));
        }
        if (!hex.toString().equals(sign)) {
            throw new LocalServer.ApiError(2001, "bad signature");
        }
    }

    private Account account(LocalServer.Request request) throws Exception {
        for (Account account : accounts.values()) {
            if (account.openId.equals(request.fields.get("open_id"))) {
                return account;
            }
        }
        throw new LocalServer.ApiError(2011, "not signed in");
    }

    /**
     * The account of a subscription's order, made on its first request.
     */
    private Account accountOf(String orderId) {
        Account account = accounts.get(orderId);
        if (account == null) {
            account = new Account();
            account.orderId = orderId;
            account.openId = "u" + (accounts.size() + 1);
            account.periodStart = now();
            accounts.put(orderId, account);
        }
        return account;
    }

    private JSONObject tokenData(Account account, boolean fresh) throws Exception {
        if (fresh) {
            account.token = "t" + System.nanoTime();
            account.expiredTime = now() + 3600;
        }
        return new JSONObject().put("order_id", account.orderId).put("open_id", account.openId)
                .put("balance", account.balance).put("access_token", account.token)
                .put("expired_time", account.expiredTime);
    }

    /**
     * The account of the order signs in; with no recognition time left the reply is status 2016,
     * which still carries the account.
     */
    synchronized Object exchange(LocalServer.Request request) throws Exception {
        checkSign(request);
        String orderId = request.fields.get("order_id");
        if (orderId == null || orderId.isEmpty() || "null".equals(orderId)) {
            throw new LocalServer.ApiError(2005, "no pro subscription");
        }
        if (request.fields.get("auth_code") == null) {
            throw new LocalServer.ApiError(2003, "no auth code");
        }
        Account account = accountOf(orderId);
        JSONObject data = tokenData(account, true);
        if (account.balance <= 0) {
            throw new Insufficient(data);
        }
        return data;
    }

    public static class Insufficient extends LocalServer.ApiError {
        public final JSONObject data;

        Insufficient(JSONObject data) {
            super(2016, "balance insufficient");
            this.data = data;
        }
    }

    synchronized Object refresh(LocalServer.Request request) throws Exception {
        checkSign(request);
        return tokenData(account(request), true);
    }

    /**
     * A minute packet bought on Play: its minutes are added once per Play order.
     */
    synchronized Object purchase(LocalServer.Request request) throws Exception {
        checkSign(request);
        Account account = account(request);
        String order = request.fields.get("product_order_id");
        String product = request.fields.get("product_id");
        if (!account.packets.containsKey(order)) {
            long seconds = 60L * Integer.parseInt(product.replaceAll("\\D", ""));
            account.packets.put(order, seconds);
            account.balance += seconds;
            account.bills.add(0, new JSONObject().put("type", 2).put("total_time", seconds)
                    .put("created_time", now()).put("product", product));
        }
        return new JSONObject().put("balance", account.balance);
    }

    /**
     * Online recognition is charged in 15 s packs: status 1 and 2 charge a pack, 4 gives it
     * back, 3 closes the recognition with its recorded time and adds it to the bills.
     */
    synchronized Object consumePack(LocalServer.Request request) throws Exception {
        checkSign(request, "file_record", "record_time", "duration");
        Account account = account(request);
        String pack = request.fields.get("pack_id");
        int status = Integer.parseInt(request.fields.get("status"));
        if ((status == 1 || status == 2) && !account.packs.containsKey(pack)) {
            account.packs.put(pack, 15L);
            account.balance -= 15;
        } else if (status == 4 && account.packs.remove(pack) != null) {
            account.balance += 15;
        } else if (status == 3) {
            long spent = Long.parseLong(request.fields.getOrDefault("duration", "0")) / 1000;
            long recorded = Long.parseLong(request.fields.getOrDefault("record_time", "0")) / 1000;
            account.bills.add(0, new JSONObject().put("type", 1).put("total_time", spent)
                    .put("record_time", recorded).put("created_time", now())
                    .put("list", new JSONArray().put(new JSONObject().put("record_time", recorded).put("spend", spent))));
        }
        if (account.balance < 0) {
            account.balance = 0;
        }
        return new JSONObject().put("balance", account.balance);
    }

    /**
     * Offline recognition of the order: the reported time is added to the current period, and
     * the reply lists the periods {id, start, end, total, consumption}.
     */
    synchronized Object consumeRecord(LocalServer.Request request) throws Exception {
        checkSign(request);
        String orderId = request.fields.get("order_id");
        Account account = accountOf(orderId);
        JSONArray operate = new JSONArray(request.fields.getOrDefault("operate", "[]"));
        for (int i = 0; i < operate.length(); i++) {
            account.consumption += (operate.getJSONObject(i).getLong("time") + 999) / 1000;
        }
        return new JSONArray().put(new JSONObject().put("id", orderId + "-1").put("start", account.periodStart)
                .put("end", account.periodStart + PERIOD_SECONDS).put("total", PERIOD_TOTAL)
                .put("consumption", account.consumption));
    }

    synchronized Object bills(LocalServer.Request request) throws Exception {
        checkSign(request);
        Account account = account(request);
        int page = Integer.parseInt(request.fields.get("page_num"));
        JSONArray list = new JSONArray();
        for (int i = (page - 1) * 20; i < Math.min(account.bills.size(), page * 20); i++) {
            list.put(account.bills.get(i));
        }
        return list;
    }
}
