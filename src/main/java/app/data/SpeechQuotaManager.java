package app.data;

import app.common.BillingChecker;
import app.data.sign.OnlineSttAccount;

import com.solvavan.superrecorder.App;
import com.solvavan.superrecorder.dao.SpeechRecognitionConsumptionDao;
import com.solvavan.superrecorder.dao.SpeechRecognitionHistoryDao;
import com.solvavan.superrecorder.dao.data.SpeechRecognitionConsumption;
import com.solvavan.superrecorder.dao.data.SpeechRecognitionHistory;
import com.solvavan.superrecorder.helper.MainDatabase;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The offline recognition time of the pro subscription: the server's consumption records of
 * the subscription's order (its periods, their total and used seconds) and the local recognition
 * histories not yet reported. Database work runs on the executor; getRemainingTime reads the
 * figures that work last left in memory.
 */
public class SpeechQuotaManager {
    public static volatile SpeechQuotaManager instance;
    /**
     * One thread, so reloads, inserts and deletes run one at a time in the order they were queued.
     */
    public final Executor executor = Executors.newSingleThreadExecutor();
    public final SpeechRecognitionHistoryDao historyDao;
    public final SpeechRecognitionConsumptionDao consumptionDao;
    /**
     * Only ever replaced whole, so getRemainingTime on another thread iterates a list that no
     * longer changes.
     */
    public volatile List<SpeechRecognitionConsumption> consumptions = new ArrayList<>();
    public volatile long pendingMillis;

    public SpeechQuotaManager() {
        MainDatabase database = MainDatabase.getDatabase(App.context, "voice_rec");
        historyDao = database.speechRecognitionHistoryDao();
        consumptionDao = database.speechRecognitionConsumptionDao();
        // The current periods come with the reply to the report of the pending histories.
        executor.execute(() -> {
            // Reads the local figures before the report, so the quota shows them before the server
            // replies.
            reload();
            String orderId = OnlineSttAccount.getInstance().orderId;
            if (orderId != null) {
                OnlineSttAccount.getInstance().uploadConsumeRecords(orderId, historyDao.findAll(orderId));
            }
        });
    }

    public static SpeechQuotaManager getInstance() {
        if (instance == null) {
            synchronized (SpeechQuotaManager.class) {
                if (instance == null) {
                    instance = new SpeechQuotaManager();
                }
            }
        }
        return instance;
    }

    /**
     * Runs on the executor: reads the current order's records into memory.
     */
    public void reload() {
        String orderId = OnlineSttAccount.getInstance().orderId;
        if (orderId == null) {
            // Without an order the figures in memory stay as they were.
            return;
        }
        consumptions = consumptionDao.findAll(orderId);
        long millis = 0;
        for (SpeechRecognitionHistory history : historyDao.findAll(orderId)) {
            // History durations are in milliseconds; getRemainingTime converts the sum to seconds.
            millis += history.getDuration();
        }
        pendingMillis = millis;
    }

    /**
     * Runs on the executor: keeps one recognition of the current order, then reports all that
     * are not yet reported.
     */
    public void addHistory(long start, long duration) {
        String orderId = OnlineSttAccount.getInstance().orderId;
        if (orderId == null) {
            return;
        }
        SpeechRecognitionHistory history = new SpeechRecognitionHistory();
        history.setOid(orderId);
        history.setStart(start);
        history.setDuration(duration);
        historyDao.insert(history);
        // The new history counts as pending at once, before the server confirms it.
        reload();
        OnlineSttAccount.getInstance().uploadConsumeRecords(orderId, historyDao.findAll(orderId));
    }

    /**
     * Runs on the executor, once the server has the histories.
     */
    public void removeHistories(List<SpeechRecognitionHistory> histories) {
        Integer[] ids = new Integer[histories.size()];
        for (int i = 0; i < ids.length; i++) {
            ids[i] = histories.get(i).getId();
        }
        // Reloads so pending time drops once the server's records hold these histories.
        historyDao.delete(ids);
        reload();
    }

    /**
     * Stores the consumption records of the server's reply: a list of {id, start, end, total,
     * consumption}, times in seconds.
     */
    public void syncConsumptions(String orderId, String response) throws JSONException {
        OnlineSttAccount.ResponseResult result = OnlineSttAccount.getInstance().parseResponse(response);
        // A reply whose data is not an array leaves the stored records unchanged.
        if (result.data == null || !result.data.trim().startsWith("[")) {
            return;
        }
        JSONArray list = new JSONArray(result.data);
        // Parsed on the caller's thread: a missing field throws JSONException before anything is
        // stored.
        SpeechRecognitionConsumption[] records = new SpeechRecognitionConsumption[list.length()];
        for (int i = 0; i < records.length; i++) {
            JSONObject item = list.getJSONObject(i);
            records[i] = new SpeechRecognitionConsumption(item.getString("id"), orderId);
            records[i].setStart(item.getLong("start"));
            records[i].setEnd(item.getLong("end"));
            records[i].setTotal(item.getLong("total"));
            records[i].setConsumption(item.getLong("consumption"));
        }
        executor.execute(() -> {
            // Runs after any earlier queued work, then refreshes the figures from the database.
            consumptionDao.insert(records);
            reload();
        });
    }

    /**
     * Seconds of offline recognition left in the current period: 0 without the pro
     * subscription or a period, Long.MAX_VALUE for a plan without a limit (total below 0).
     */
    public long getRemainingTime() {
        if (BillingChecker.isLimited()) {
            return 0;
        }
        long now = System.currentTimeMillis() / 1000;
        for (SpeechRecognitionConsumption period : consumptions) {
            // Period bounds are in seconds; start counts as inside, end does not.
            if (period.getStart() <= now && now < period.getEnd()) {
                if (period.getTotal() < 0) {
                    return Long.MAX_VALUE;
                }
                // Pending time rounds up to whole seconds: total 3600, consumption 1000 and 1500
                // ms pending give 3600 - 1000 - 2 = 2598. Never below 0.
                return Math.max(0, period.getTotal() - period.getConsumption() - (pendingMillis + 999) / 1000);
            }
        }
        // No period covers the current time.
        return 0;
    }
}
