/*
 * Shows the feedback history list. onCreate wires a RecyclerView to a ConversationAdapter that
 * reads from a HistoryLoader, registers this activity as a loader listener and starts a refresh.
 * Each loader result only redraws the adapter. onStart reposts the loader's refreshTask on its
 * handler, and onDestroy detaches listeners and cancels that task.
 */
package com.welnedor.feedbacklib.activity;

import android.os.Bundle;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.feedback.adapter.ConversationAdapter;
import app.feedback.client.HistoryLoader;
import app.feedback.client.ResultCallback;
import app.feedback.ui.ConversationCloseListener;
import app.feedback.ui.ConversationItemSelectListener;

import com.welnedor.feedbacklib.R;

/**
 * 显示反馈历史列表
 *
 */
public class ConversationActivity extends BaseActivity implements ResultCallback {
    public RecyclerView conversationList;
    public ConversationAdapter adapter;
    public HistoryLoader poller;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_conversation_list);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(new ConversationCloseListener(this));
        conversationList = findViewById(R.id.recyclerView);
        poller = new HistoryLoader();
        conversationList.setLayoutManager(new LinearLayoutManager(this));
        conversationList.setHasFixedSize(true);
        adapter = new ConversationAdapter(this, poller);
        conversationList.setAdapter(adapter);
        // The activity registers before refresh() is called, so a result delivered by that refresh
        // already reaches onResult.
        poller.listeners.add(this);
        poller.refresh();
        adapter.listener = new ConversationItemSelectListener(this);

    }

    @Override
    public void onDestroy() {
        poller.listeners.remove(this);
        // clear() drops every listener on the loader, including any not added by this activity,
        // not just this one.
        poller.listeners.clear();
        poller.handler.removeCallbacks(poller.refreshTask);

        super.onDestroy();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Removing before posting keeps at most one copy of refreshTask queued when onStart runs
        // repeatedly.
        poller.handler.removeCallbacks(poller.refreshTask);
        poller.handler.post(poller.refreshTask);
    }

    @Override
    public void onResult(Object data) {
        onDataChanged();
    }

    public void onDataChanged() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();

        }

    }
}
