/*
 * Holds the messages shown for one feedback thread and merges server results with locally added
 * entries whose upload has not finished. Each DetailLoader result replaces items with the server
 * list followed by pendingItems, so unsent messages stay visible at the end. initAppender must be
 * called before appender is used. Its listener drops an entry from pendingItems once its upload
 * finishes and records the newest item's time in UpdateTimeStore.
 */
package app.feedback.client;

import java.util.ArrayList;

import app.feedback.model.FeedbackEntry;

public class FeedbackThreadList implements ResultCallback<ArrayList<FeedbackEntry>> {

    // 显示会话的详情

    public String feedId;
    public DetailLoader detailLoader;
    public AppendLoader appender;
    public final ArrayList<FeedbackEntry> items = new ArrayList<>();
    public ArrayList<FeedbackEntry> pendingItems = new ArrayList<>();//还没提交完成的item

    public ResultCallback<Integer> changeListener;

    public FeedbackThreadList(String feedId) {
        this.feedId = feedId;
        detailLoader = new DetailLoader(feedId);
        detailLoader.listener = this;
    }

    public final void addItem(FeedbackEntry entry) {
        if (entry == null) {
            return;
        }
        items.add(entry);
        pendingItems.add(entry);
        if (changeListener != null) {
            // changeListener receives the new item's index for an insert, or -1 from notifyChanged
            // for a full refresh.
            changeListener.onResult(getCount() - 1);
        }
    }

    public final void initAppender() {
        if (appender == null) {
            appender = new AppendLoader(feedId);
            appender.listener = new ResultCallback<FeedbackEntry>() {
                @Override
                public void onResult(FeedbackEntry result) {
                    // FeedbackEntry does not override equals, so this removes the exact object
                    // that appendText or appendImage returned.
                    pendingItems.remove(result);
                    notifyChanged();

                    if (items.size() > 0) {
                        UpdateTimeStore.getInstance().recordUpdateTime(
                                feedId, items.get(items.size() - 1).time);
                    }
                }
            };
        }
    }

    @Override
    public void onResult(ArrayList<FeedbackEntry> feedbackItems) {
        if (feedbackItems != null) {
            synchronized (items) {
                items.clear();
                items.addAll(feedbackItems);
                items.addAll(pendingItems);
            }

            // The last item may be a pending entry, in which case its local time is the one
            // recorded.
            if (items.size() > 0) {
                UpdateTimeStore.getInstance().recordUpdateTime(
                        feedId, items.get(items.size() - 1).time);
            }
            notifyChanged();
        }
    }

    public int getCount() {
        return items.size();
    }

    public final void notifyChanged() {
        if (changeListener != null) {
            changeListener.onResult(-1);
        }
    }

}
