/*
 * Pages through the account's bill history into items, one signed form POST per page, and notifies
 * listener after most replies and after each error. reset starts again at page 1 and requests it
 * at once. getItem fetches the next page when a caller reads one of the last four items while
 * hasMore is set. loadNextPage does nothing while an earlier request is still loading, and pageNum
 * advances as soon as a request is sent.
 */
package app.data.sign;

import app.data.edit.RecordClip;
import app.data.edit.Range;
import app.net.HttpClient;

import java.util.ArrayList;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BillHistoryLoader implements HttpClient.ResponseListener {
    /**
     * Set by loadNextPage and cleared by every reply, every error and reset; while set, page
     * requests are dropped.
     */
    public boolean loading;
    /**
     * Cleared when a page comes back empty; only reset sets it back to true, so getItem prefetches
     * nothing before the first reset.
     */
    public boolean hasMore;
    public final ArrayList<RecordClip> items = new ArrayList<>();
    /**
     * Number of the next page to request; reset makes it 1.
     */
    public int pageNum;
    public DataChangeListener listener;


    public BillHistoryLoader() {
    }


    /**
     * Params go into a TreeMap because signParams joins them in key order; the common fields must
     * be added before signing, and nothing is added after it.
     */
    public void loadNextPage() {
        if (loading) {
            return;
        }
        loading = true;
        TreeMap<String, String> params = new TreeMap<>();
        params.put("open_id", OnlineSttAccount.getInstance().openId);
        params.put("page_num", pageNum + "");
        OnlineSttAccount.getInstance().addCommonParams(params);
        OnlineSttAccount.getInstance().signParams(params);
        String url = System.getProperty("app.account.base", "https://v2.api.service.example") + "/v1.1/stt/bill_list/vr_oversea";
        HttpClient.getInstance().postForm(url, params, this);
        // Advanced right after sending; neither onError nor a failed parse moves it back, so the
        // next call asks for the following page.
        pageNum++;
    }

    @Override
    public void onResponse(int code, String response) {
        loading = false;
        OnlineSttAccount.ResponseResult result = OnlineSttAccount.getInstance().parseResponse(response);
        // No data means the status was neither 0 nor 2016 or the reply did not parse; the listener
        // is still notified.
        if (result.data == null) {
            loading = false;
            if (listener != null) {
                listener.onDataChanged();
            }
            return;
        }
        try {
            synchronized (items) {
                // An empty data string or an empty array ends paging; returning here skips the
                // listener call.
                if (result.data.length() == 0) {
                    hasMore = false;
                    return;
                }
                JSONArray list = new JSONArray(result.data);
                if (list.length() == 0) {
                    hasMore = false;
                    return;
                }
                // Each entry becomes one RecordClip, with created_time turned from seconds to
                // milliseconds, e.g. 1700 becomes 1700000. A missing required key throws partway
                // through, leaving the entries before it in items.
                for (int i = 0; i < list.length(); i++) {
                    JSONObject item = list.getJSONObject(i);
                    int type = item.getInt("type");
                    int duration = item.getInt("total_time");
                    int costDuration = item.optInt("record_time");
                    long time = item.getLong("created_time") * 1000;
                    String product = item.optString("product");

                    // The optional list holds record_time/spend pairs as ranges; rangeList stays
                    // null when it is absent or empty.
                    JSONArray details = item.optJSONArray("list");
                    ArrayList<Range> rangeList = null;
                    if (details != null) {
                        int n = details.length();
                        if (n != 0) {
                            rangeList = new ArrayList<>(n);
                            for (int j = 0; j < n; j++) {
                                JSONObject itemRange = details.getJSONObject(j);
                                int start = itemRange.getInt("record_time");
                                int spend = itemRange.getInt("spend");
                                rangeList.add(new Range(start, spend));
                            }
                        }
                    }
                    items.add(new RecordClip(type, product, duration, costDuration, time, rangeList));
                }
            }
            if (listener != null) {
                listener.onDataChanged();
            }
        } catch (JSONException e) {
            e.printStackTrace();
            e.getMessage();
            loading = false;
            if (listener != null) {
                listener.onDataChanged();
            }
        }
    }

    public RecordClip getItem(int index) {
        if (index > -1 && index < items.size()) {
            // With 20 items, items.size() - 5 is 15, so indexes 16 to 19 trigger the next page
            // while hasMore holds.
            if (hasMore && index > items.size() - 5) {
                loadNextPage();
            }
            return items.get(index);
        }

        return null;
    }

    /**
     * items is not cleared here, so new pages are appended to whatever it already holds.
     */
    public void reset() {
        hasMore = true;
        pageNum = 1;
        loading = false;
        loadNextPage();
    }

    @Override
    public void onError(int code, String response) {
        // Failures only clear loading and notify; pageNum keeps its advanced value.
        loading = false;
        if (listener != null) {
            listener.onDataChanged();
        }
    }

    /**
     * Called after page replies and errors, except when a page comes back empty.
     */
    public interface DataChangeListener {
        void onDataChanged();
    }
}
